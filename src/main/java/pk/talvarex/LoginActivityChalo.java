/*
 * Drives the email login screen. It checks the typed email and password, posts the password as a
 * multipart request on a background task, and routes the user on the result. After a successful
 * login, a stored verified phone number sends the user straight to MainActivity. Without one,
 * RegisterActivity is started for request code 1, and onActivityResult finishes the login when it
 * returns OK. Both success paths save the email with loginType 3; Navigator supplies the shared
 * prefs, the progress dialog and the name of the API last called.
 */
package pk.talvarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class LoginActivityChalo extends Activity {
    AutoCompleteTextView loginEmail;
    EditText loginPass;
    protected MultipartEntity outEntity;
    Dialog customProgressDialog_Instance;
    /**
     * Filled from the RegisterActivity result or while handling the login response; user_phone
     * decides which path a successful login takes.
     */
    String user_email, user_id, user_name, user_gender, user_source, user_phone;

    public LoginActivityChalo(){
        super();
        // An entity with "~~~" as boundary and UTF-8 parts. ChaloLogin replaces it with a new one on
        // each press, so parts never build up across presses.
        outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
    }

    public void ChaloLogin(View emitter){
        if (Navigator.isEmailValid(loginEmail.getText().toString())){
            // Requires at least two characters: a password of length 1 gets an error on the field
            // and a toast.
            if (loginPass.getText().toString().length() > 1){
                // Keeps the fourth slash-separated segment of the SOAP action resource, which
                // onPostExecute later matches against UserLogin. For a value like a/b/c/UserLogin
                // the segment is UserLogin, and fewer than four segments would throw.
                Navigator.apiCalled = getResources().getString(R.string.soap_action_UserLogin).split("/")[3];
                try {
                    // The email goes to userInfoPrefs before the request; the entity carries only
                    // the password part.
                    Navigator.userInfoPrefs.edit().putString("email", loginEmail.getText().toString()).commit();
                    outEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
                    outEntity.addPart("Password", new StringBody(loginPass.getText().toString(), Charset.forName("UTF-8")));
                    // The running task is stored on Navigator, and its result is handled in
                    // onPostExecute.
                    Navigator.chaloResponse2 = new ChaloWebService().execute(outEntity);
                }catch (UnsupportedEncodingException e){
                    // StringBody with a charset declares this exception; if it is thrown, no
                    // request is sent and the user sees no message.
                    e.printStackTrace();
                }
            }
            else {
                loginPass.setError("Password Length too Short");
                Toast.makeText(this,"Password Length too Short",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            loginEmail.setError("Invalid email format.");
            Toast.makeText(this,"Invalid email format.",Toast.LENGTH_SHORT).show();
        }
    }
    public void closeScreen(View emitter){
        finish();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the return animation before the result is handled, whatever the request code.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            switch (requestCode){
                // Request code 1 is the RegisterActivity started from onPostExecute when no
                // verified phone is stored.
                case 1:
                    if (resultCode == RESULT_OK){
                        try {
                            user_id = data.getStringExtra("id");
                            user_name = data.getStringExtra("name");
                            user_email = data.getStringExtra("email");
                            user_gender = data.getStringExtra("gender");
                            user_source = data.getStringExtra("source");
                            user_phone = data.getStringExtra("phone");
                            // customProgressDialog_Instance was set just before that activity
                            // started, so the dialog left over from login is dismissed here.
                            if (customProgressDialog_Instance.isShowing()) customProgressDialog_Instance.dismiss();
                            Navigator.userInfoPrefs.edit().putString("email", loginEmail.getText().toString()).putInt("loginType", 3).commit();
                            startActivity(new Intent(this, MainActivity.class));
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                            finish();
                        }
                        catch (Exception e){
                            // Any exception in this block, such as one from a null data intent,
                            // ends here with a toast and leaves the user on this screen.
                            Toast.makeText(getApplicationContext(),"There is some problem with this picture, Please choose another.", Toast.LENGTH_SHORT).show();
                        }
                    }
                // After case 1 completes, control falls through into case 2, which only breaks.
                case 2:
                    break;
                default:
                    break;
            }
        }
        else {
            // A cancelled registration only dismisses the leftover dialog; the user stays on the
            // login screen and any failure is ignored.
            if (resultCode == RESULT_CANCELED && requestCode == 1){
                try {if (customProgressDialog_Instance.isShowing()) customProgressDialog_Instance.dismiss();}
                catch (Exception e){}
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.chalo_login_screen);
        loginPass = (EditText)findViewById(R.id.chalo_password);
        loginEmail = (AutoCompleteTextView)findViewById(R.id.chalo_username);
        // Suggestions come from Navigator.possibleEmail, and the first entry, if there is one,
        // pre-fills the field.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Navigator.possibleEmail);
        if (Navigator.possibleEmail.size() > 0) loginEmail.setText(Navigator.possibleEmail.get(0));
        loginEmail.setAdapter(adapter);
        ((Navigator) getApplication()).getTracker(Navigator.TrackerName.APP_TRACKER);
    }
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    /*********************************************************************************************/
    /* Intended to build a CHALO Web service handler */
    protected class ChaloWebService extends AsyncTask<MultipartEntity,Integer,AddressBook> {
        public AddressBook tempResponse;
        @Override
        protected AddressBook doInBackground(MultipartEntity... params) throws NullPointerException{
            // A default error response is returned when the request fails
            try {
                // Preset to an error response before the request, so any caught exception returns
                // it with the server_unreachable fault.
                tempResponse = new AddressBook(LoginActivityChalo.this);
                tempResponse.error = true;
                tempResponse.setFaultString(getResources().getString(R.string.server_unreachable));
                // A result from JSONhandler, even null, replaces the preset error; onPostExecute
                // skips all handling for a null result.
                return JSONhandler.getJSONfromURL(params);
            }
            catch (org.apache.http.ParseException e){
                Navigator.customProgressDialog.dismiss();
            }
            catch (java.net.SocketTimeoutException e){
                Navigator.customProgressDialog.dismiss();
            }
            catch (java.io.IOException e) {
                Navigator.customProgressDialog.dismiss();
            }
            catch (Exception e) {
                Navigator.customProgressDialog.dismiss();
            }
            return tempResponse;
        }
        @Override
        protected void onPostExecute(AddressBook argResponse) {
            // Dismisses in a loop until the shared dialog no longer reports that it is showing.
            while(Navigator.customProgressDialog.isShowing())
                Navigator.customProgressDialog.dismiss();

            if (argResponse != null){
                if (!argResponse.error){
                    if (Navigator.apiCalled.contains("UserLogin")){
                        user_id = loginEmail.getText().toString();
                        user_source = "chalo";
                        user_phone = Navigator.appPrefs.getString("verified_phoneno","");
                        // An empty stored phone number selects registration: RegisterActivity gets
                        // source chalo, the typed email as id, and empty email, name and gender.
                        if (user_phone.equals("")){
                            Intent i = new Intent(LoginActivityChalo.this, RegisterActivity.class);
                            i.putExtra("source", user_source);
                            i.putExtra("email", "");
                            i.putExtra("name", "");
                            i.putExtra("gender", "");
                            i.putExtra("id", user_id);
                            // Kept so onActivityResult can dismiss the same dialog when
                            // registration returns.
                            customProgressDialog_Instance = Navigator.customProgressDialog;
                            startActivityForResult(i, 1);
                        }
                        else {
                            Navigator.userInfoPrefs.edit().putString("email", loginEmail.getText().toString()).putInt("loginType", 3).commit();
                            startActivity(new Intent(LoginActivityChalo.this,MainActivity.class));
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                            finish();
                        }
                    }
                }
                else {
                    // Only the exact fault "Invalid email or password" is shown as it is; any
                    // other fault, including the preset server_unreachable one, gets a generic
                    // message.
                    if (argResponse.faultString.equals("Invalid email or password")){
                        Toast.makeText(getApplicationContext(),argResponse.faultString, Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(getApplicationContext(),"Unable to complete action.  Please try later.", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(argResponse);
        }
        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog before doInBackground starts; the failure catches
            // and onPostExecute both dismiss it.
            Navigator.showCustomProgress(LoginActivityChalo.this, "");
            super.onPreExecute();
        }
    }
}
