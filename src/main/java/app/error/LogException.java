/*
 * Checked exception that adds nothing beyond the implicit no-argument constructor.
 */
package app.error;

public class LogException extends Exception {

}
