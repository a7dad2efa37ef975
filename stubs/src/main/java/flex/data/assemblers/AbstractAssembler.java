// Stand-in for the data-services server: only what the sample assemblers and the example use.
package flex.data.assemblers;

import flex.messaging.MessageException;
import flex.messaging.config.ConfigMap;

import java.util.Collection;
import java.util.List;

public abstract class AbstractAssembler
{
    public void initialize(String id, ConfigMap properties)
    {
    }

    /** Fill parameters that the subclass does not take are refused. */
    public Collection fill(List fillParameters)
    {
        throw new MessageException("Fill parameters not supported: " + fillParameters);
    }
}
