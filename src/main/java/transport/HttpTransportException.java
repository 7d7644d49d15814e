/*
 * Checked exception for HTTP transport failures that carries an optional status code and detail
 * text, composing its message from both before storing them.
 */
package transport;

public class HttpTransportException extends Exception {

    private int statusCode;
    private String detail;

    public HttpTransportException(Integer statusCode, String detail) {
        super(buildMessage(statusCode, detail));
        // A null status code is stored as 0.
        this.statusCode = statusCode != null ? statusCode : 0;
        this.detail = detail;
    }

    /**
     * For example, status 404 and detail "timeout" give "Http Transport error[404] : timeout",
     * while null for both gives "Http Transport error : ".
     */
    private static String buildMessage(Integer statusCode, String detail) {
        StringBuilder message = new StringBuilder();
        message.append("Http Transport error");
        if (statusCode != null) {
            message.append("[");
            message.append(statusCode);
            message.append("]");
        }
        message.append(" : ");
        if (detail != null) {
            message.append(detail);
        }
        return message.toString();
    }
    
    public String getDetail() {
        return detail;
    }
    public int getStatusCode() {
        return statusCode;
    }

}
