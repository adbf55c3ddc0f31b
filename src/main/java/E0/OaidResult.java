package E0;

// The answer of an OAID query: the provider's result code and the id it gave.
public class OaidResult {

    public final int code;
    /**
     * The constructor leaves this null until a caller assigns it.
     */
    public String oaid;

    public OaidResult(int code) {
        this.code = code;
    }
}
