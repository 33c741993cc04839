package tv.sybedor.mediaapp_launcher.scheduler;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class Task {
    public static class Builder {
        public Builder id(int id) { return this; }
        public Builder name(String name) { return this; }
        public Builder period(long minutes) { return this; }
        public Builder offset(long minutes) { return this; }
        public Builder taskWork(Runnable work) { return this; }
        public Task build() { return new Task(); }
    }
}
