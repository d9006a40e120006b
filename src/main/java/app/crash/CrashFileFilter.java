/*
 * Filters file names in one of two ways, chosen once by the constructor argument. Both tests are
 * delegated to CrashlyticsReportPersistence.
 */
package app.crash;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class CrashFileFilter implements FilenameFilter
{
    public final int kind;

    public CrashFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file, String s) {
        // Only 0 selects the first test; every other value, negatives included, uses the second.
        if (kind == 0) {
            return CrashlyticsReportPersistence.b(file, s);
        } else {
            return CrashlyticsReportPersistence.d(file, s);
        }
    }
}
