package samples.crm;

/**
 * This is an example of the type of exception that can be thrown from 
 * a DataService.
 */
public class ValidationException extends RuntimeException
{
    /**
     * Unchecked, so it can leave assembler methods without a throws clause.
     */
    public ValidationException(String msg)
    {
        super(msg);
    }
}
