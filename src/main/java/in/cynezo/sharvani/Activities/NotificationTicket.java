/*
 * Plain holder of one notification's title, body, image URL, time and click action, all strings
 * that stay null until set; every field but clickAction has a getter.
 */
package in.cynezo.sharvani.Activities;

/**
 * One entry of the "Notification" node, as NotificationActivity reads it and NotificationAdapter
 * shows it.
 */
public class NotificationTicket {

    /**
     * No constructor is declared, so the implicit no-argument one makes an empty ticket that the
     * setters fill.
     */
    private String title, messageBody, imageUrl, time, clickAction;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }
}
