package talvetra.com.mklibrary.core.event;

/**
 * A log event whose type is given at construction and which is always available.
 */
public class DefaultLogEvent extends LogEventBase {

    /**
     * @param eventType a log event type
     */
    public DefaultLogEvent(String eventType) {
        // This runs after the base class field initializers, so it replaces the type they took
        // from getType().
        this.type = eventType;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getType() {
        return null;
    }
}
