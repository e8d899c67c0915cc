// Stand-in for the Bugtags SDK (com.bugtags.library.BugtagsOptions): the tracking options
// given to Bugtags.start.
package com.bugtags.library;

/**
 * build() hands back the one options object this builder fills, so setter calls made after build()
 * still change it.
 */
public class BugtagsOptions {
    public boolean trackingLocation;
    public boolean trackingCrashLog;
    public boolean trackingConsoleLog;
    public boolean trackingUserSteps;
    public String versionName;

    public static class Builder {
        private final BugtagsOptions mOptions = new BugtagsOptions();

        public Builder trackingLocation(boolean enable) {
            mOptions.trackingLocation = enable;
            return this;
        }

        public Builder trackingCrashLog(boolean enable) {
            mOptions.trackingCrashLog = enable;
            return this;
        }

        public Builder trackingConsoleLog(boolean enable) {
            mOptions.trackingConsoleLog = enable;
            return this;
        }

        public Builder trackingUserSteps(boolean enable) {
            mOptions.trackingUserSteps = enable;
            return this;
        }

        public Builder versionName(String name) {
            mOptions.versionName = name;
            return this;
        }

        public BugtagsOptions build() {
            return mOptions;
        }
    }
}
