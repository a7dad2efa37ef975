// Stand-in for the data-services server: only what the sample assemblers and the example use.
package flex.messaging;

public class MessageException extends RuntimeException
{
    private String message;

    public MessageException(String message)
    {
        this(message, null);
    }

    public MessageException(String message, Throwable cause)
    {
        super(message, cause);
        this.message = message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
