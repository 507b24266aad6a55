package app.photo.metadata;

/**
 * Enumerado que contiene los operadores de comparación, además de la lista de código de campos
 * (por tipo) a los que puede aplicarse
 */
public enum ComparisonOperator {
    /**
     * Each array lists the type codes this operator accepts. FieldCondition checks them against
     * PhotoField.code through GeometryTypeNames.isSameType.
     */
    EQUAL(new int[]{8, 7, 5, 4, 2, 6, 3}),
    GREATER(new int[]{7, 5, 2}),
    GREATERorEQUAL(new int[]{7, 5, 2}),
    SMALLERorEQUAL(new int[]{7, 5, 2}),
    SMALLER(new int[]{7, 5, 2}),
    REGEX(new int[]{7, 5, 2, 6, 3, 1});

    public final int[] compatibleTypes;

    ComparisonOperator(int[] compatibleTypes) {
        this.compatibleTypes = compatibleTypes;
    }
}
