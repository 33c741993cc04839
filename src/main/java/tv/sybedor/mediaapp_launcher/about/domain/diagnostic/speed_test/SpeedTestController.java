package tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The SPEED_TESTS task: loads the list of test files, measures each one and keeps the results.
 * A list that fails to load or parse leaves the last results as they are.
 */
public class SpeedTestController {

    private final TestsLoader loader;
    private final TestsCache cache;
    private final SpeedTester tester;
    private final BehaviorSubject<List<SpeedTester.Result>> results;

    public SpeedTestController(TestsLoader loader, TestsCache cache, SpeedTester tester) {
        this.loader = loader;
        this.cache = cache;
        this.tester = tester;
        results = BehaviorSubject.createDefault(cache.getResults());
    }

    /**
     * Runs on the scheduler's thread and blocks while the files download.
     */
    public synchronized void checkUpdate() {
        String json = loader.loadList();
        if (json == null) return;
        List<TestsLoader.Test> tests;
        try {
            tests = TestsLoader.parse(json);
        } catch (JSONException e) {
            return;
        }
        cache.saveTests(json);

        List<SpeedTester.Result> measured = new ArrayList<>();
        for (TestsLoader.Test test : tests) {
            measured.add(tester.measure(loader, test));
        }
        cache.saveResults(measured);
        results.onNext(measured);
    }

    /**
     * The last results first, then each new set; items come on the thread that ran checkUpdate.
     */
    public Observable<List<SpeedTester.Result>> getResults() {
        return results;
    }
}
