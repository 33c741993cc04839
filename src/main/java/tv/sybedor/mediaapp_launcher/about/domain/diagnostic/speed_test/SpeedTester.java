package tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test;

/**
 * Measures the download speed of one test file.
 */
public class SpeedTester {

    /**
     * Times the whole download; the speed is in Mbit/s (10^6 bits a second), or Result.FAILED when
     * the file did not come.
     */
    public Result measure(TestsLoader loader, TestsLoader.Test test) {
        long start = System.nanoTime();
        byte[] data = loader.loadFile(test.url);
        long nanos = Math.max(1, System.nanoTime() - start);
        if (data == null) {
            return new Result(test.name, Result.FAILED);
        }
        // bits per nanosecond times 1000 gives megabits per second
        return new Result(test.name, data.length * 8 * 1000.0 / nanos);
    }

    public static class Result {
        public static final double FAILED = -1;

        public final String name;
        public final double mbps;

        public Result(String name, double mbps) {
            this.name = name;
            this.mbps = mbps;
        }
    }
}
