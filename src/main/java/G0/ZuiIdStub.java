package G0;

public final class ZuiIdStub {

    // Transaction code of the service's id query.
    public static final int code = 1;
}
