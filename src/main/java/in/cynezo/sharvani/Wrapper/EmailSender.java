/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package in.cynezo.sharvani.Wrapper;

public class EmailSender {
}
