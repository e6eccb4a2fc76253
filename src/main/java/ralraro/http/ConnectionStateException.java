/*
 * Unchecked exception type with no members beyond IllegalStateException's.
 */
package ralraro.http;

public class ConnectionStateException extends IllegalStateException {
}
