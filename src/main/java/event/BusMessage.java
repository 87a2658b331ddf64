package event;

/**
 * A message posted on the app's EventBus: a type string (e.g. "msg_loginAck", "MSG_CITY_REQ")
 * and an optional payload. The screens read the type and the payload under several field
 * names; each of those names holds the same two values.
 */
public class BusMessage {
    public final String type;
    public final Object data;

    /* Other names of the type. */
    public final String action;
    public final String message;
    public final String msg;
    public final String kind;

    /* Other names of the payload. */
    public final Object payload;
    public final Object info1;

    public BusMessage(String type, Object data) {
        this.type = type;
        this.data = data;
        this.action = type;
        this.message = type;
        this.msg = type;
        this.kind = type;
        this.payload = data;
        this.info1 = data;
    }

    public final String getAction() {
        return this.type;
    }
}
