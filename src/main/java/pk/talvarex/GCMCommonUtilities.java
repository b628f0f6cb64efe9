package pk.talvarex;

import android.content.Context;
import android.content.Intent;

public final class GCMCommonUtilities {

    /**
     * Base URL of the registration server.
     */
    static final String SERVER_URL="http://www1.mapsapp.example/api/GCM/register.php";
    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
     static final String TAG = "MapsApp!";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "pk.talvarex.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Starts MessageActivity directly with the "message" and "isNewVersion" extras.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
     */
    static void displayMessage(Context context, String message,Boolean IsNewVersion) {
       Intent intent = new Intent(context,MessageActivity.class); 
       intent.putExtra("message",message);
       intent.putExtra("isNewVersion",IsNewVersion);
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(intent);
    }
}
