/*
 * Forwards every step to androidx's RequestMultiplePermissions, so ActivityResultHandler gets a
 * map from Android permission name to whether it was granted.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

/** Asks for several Android permissions through the real RequestMultiplePermissions contract. */
public final class PermissionContract extends ActivityResultContract<String[], Map<String, Boolean>> {
    public final int kind;
    public final ActivityResultContracts.RequestMultiplePermissions contract = new ActivityResultContracts.RequestMultiplePermissions();

    public PermissionContract(int kind) {
        this.kind = kind;
    }

    @Override
    public final Intent createIntent(Context context, String[] permissions) {
        return contract.createIntent(context, permissions);
    }

    @Override
    public final SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] permissions) {
        // When every permission is already granted, the androidx contract answers at once with no
        // dialog. An empty array also gets an immediate empty map.
        return contract.getSynchronousResult(context, permissions);
    }

    @Override
    public final Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A cancelled request parses to an empty map, which ActivityResultHandler treats as
        // nothing granted.
        return contract.parseResult(resultCode, intent);
    }
}
