/*
 * Exposes one shared holder wrapping the only Dimension value, AnalyticDimension; the private
 * constructor stops other instances being made outside this class.
 */
package RalnoMex;

public class DimensionHolder {
    public static DimensionHolder analyticDimension = new DimensionHolder(DimensionHolder.Dimension.AnalyticDimension);
    private Dimension dimension;

    private DimensionHolder(Dimension dimension) {
        this.dimension = dimension;
    }

    public static enum Dimension {
        AnalyticDimension;
    }
}
