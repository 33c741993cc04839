/*
 * Holds one immutable unit of scheduled work. The nested Builder collects the id, name, period,
 * offset and Runnable, and build() copies them into a Task whose fields never change afterwards.
 * Fields left unset default to id 0, period 0, offset 0, an empty name and a Runnable that does
 * nothing.
 */
package tv.sybedor.mediaapp_launcher.scheduler;

/**
 * A piece of work that the scheduler repeats; period and offset are in minutes.
 */
public class Task {
    private final int id;
    private final String name;
    private final long period;
    private final long offset;
    private final Runnable work;

    private Task(Builder builder) {
        id = builder.id;
        name = builder.name;
        period = builder.period;
        offset = builder.offset;
        work = builder.work;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getPeriod() {
        return period;
    }

    public long getOffset() {
        return offset;
    }

    public Runnable getWork() {
        return work;
    }

    public static class Builder {
        private int id;
        private String name = "";
        private long period;
        private long offset;
        /**
         * The no-op default keeps getWork() non-null when taskWork is never called.
         */
        private Runnable work = () -> {};

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder period(long minutes) {
            this.period = minutes;
            return this;
        }

        public Builder offset(long minutes) {
            this.offset = minutes;
            return this;
        }

        public Builder taskWork(Runnable work) {
            this.work = work;
            return this;
        }

        /**
         * Each call makes a new Task from the current values, so setters called later leave tasks
         * already built unchanged.
         */
        public Task build() {
            return new Task(this);
        }
    }
}
