package Q;

// What IdProvider.getProvider hands out.
public class SupplierResult {
}
