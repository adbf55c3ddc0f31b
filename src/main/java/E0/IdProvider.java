package E0;

import Q.SupplierResult;

// Hands out the id supplier and the score bounds it is judged by.
public interface IdProvider {

    SupplierResult getProvider();

    /**
     * Both bounds are floats; the two checks below take a score of the same kind.
     */
    float getDefaultScore();

    float getMaxScore();

    boolean isThresholdReached(float f);

    boolean isValueBelow(float f);
}
