/*
 * Sends a plain-text mail from the user to one recipient over SMTP with STARTTLS, signing in by
 * XOAUTH2 with the token as the password. Host and port come from system properties and fall back
 * to smtp.gmail.com and 587.
 */
package in.cynezo.sharvani.Wrapper;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail through Gmail's SMTP server, signed in as the user with an OAuth token
 * (XOAUTH2). The server's host and port are settings, Gmail's by default.
 */
public class GMailSender {

    /**
     * Read once per instance, so a property set later does not affect an existing sender.
     */
    private final String host = System.getProperty("gmail.smtp.host", "smtp.gmail.com");
    /**
     * A non-numeric port property throws NumberFormatException when the sender is constructed.
     */
    private final int port = Integer.parseInt(System.getProperty("gmail.smtp.port", "587"));

    /**
     * synchronized makes sends on the same instance run one at a time.
     */
    public synchronized void sendMail(String subject, String body, String user, String oauthToken, String recipient) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(user));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        message.setSubject(subject);
        message.setText(body);

        Transport transport = session.getTransport("smtp");
        // If connect throws, it does so before the try, so there is no open transport to close.
        transport.connect(host, port, user, oauthToken);
        try {
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            // Closes the connection whether or not sending threw.
            transport.close();
        }
    }
}
