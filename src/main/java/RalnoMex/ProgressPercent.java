package RalnoMex;

/** Computes a progress percentage against a total */
class ProgressPercent {
    long total = 0;
    private int percent = -1;

    /** Returns the percentage of the total reached by 'bytesRead', or the last value when it can't be computed */
    int percentOf(long bytesRead) {
        if (total > 0 && bytesRead > 0) {
            percent = (int) ((100 * bytesRead) / total);
        }
        return percent;
    }
}
