// Stand-in for the data-services server: a destination's properties.
package flex.messaging.config;

public class ConfigMap extends java.util.HashMap
{
}
