/*
 * Both fields are final, so a message can't change once posted; subscribers tell messages apart by
 * type.
 */
package event;

/**
 * A message posted on the app's EventBus: a type string (e.g. "msg_loginAck", "MSG_CITY_REQ")
 * and an optional payload.
 */
public class BusMessage {
    public final String type;
    public final Object data;

    public BusMessage(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
