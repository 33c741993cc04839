package tv.sybedor.mediaapp_launcher.about.domain.diagnostic.speed_test;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class SpeedTester {
}
