// Stand-in for the data-services server: the list type that it sends to clients.
package flex.messaging.io;

public class ArrayList extends java.util.ArrayList
{
}
