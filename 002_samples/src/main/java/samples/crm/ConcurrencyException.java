package samples.crm;

/**
 * The stored row is no longer the previous version that an update or delete was based on.
 */
public class ConcurrencyException extends Exception
{
}
