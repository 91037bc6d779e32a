/*
 * Runs the account screen: a sign-up chooser, a login form, a registration form and a user-details
 * panel share one layout, and the click handlers wired in onCreate switch which one is shown.
 * Registration and login each follow the same path: a submit method trims and checks the input and
 * the network, a request method posts form fields through a lazily created Volley queue while a
 * progress dialog is up, and a parse method reads the JSON reply on the main thread. A successful
 * login stores the reply in SessionManager, which onCreate reads back later to reopen straight
 * into the details panel. A successful registration switches to the login form and mails an
 * activation link from a background AsyncTask.
 */
package com.solrenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solrenia.model.User;
import com.solrenia.util.ConnectionDetector;
import com.solrenia.util.SendMail;
import com.solrenia.util.SessionManager;
import com.solrenia.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsActivity extends SherlockFragmentActivity {
	
	/**
	 * Shared by both requests: hidePDialog dismisses and nulls it, and showPDialog builds a new
	 * one when it is null.
	 */
	private ProgressDialog pDialog;
	AutoCompleteTextView actv;
	SessionManager  session;
	ConnectionDetector cd;
	private Context context;
	/**
	 * Every handler below sets exactly one of these four panels to VISIBLE and the other three to
	 * GONE, so only one panel shows at a time.
	 */
	LinearLayout layout_login,layout_register,layout_signup,layout_user_details;
	Button login_btn_register,reg_btn_register,reg_btn_cancel,login_btn_singin;
	EditText reg_view_name,reg_view_email,reg_view_password,reg_view_occupation,reg_view_age;
	EditText login_view_email,login_view_pwd;
	TextView det_text_name,det_text_email,det_text_occupation,det_text_age,det_text_sex;
	RadioGroup radioSex;	
	/**
	 * Assigned once in onCreate and sent unchanged as the "regId" field of every registration
	 * request.
	 */
	private String regId;
	/**
	 * Left null until the first login or registration request creates it; later requests reuse the
	 * same queue.
	 */
	RequestQueue queue;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        context = this;
        
        regId = "fsfsd sdfdsfds fdsfs";
        
        // Made non-cancelable so the user cannot dismiss it while a request is running; only the
        // first dialog gets this setting, because showPDialog builds later ones itself.
        pDialog = new ProgressDialog(context);
	    pDialog.setMessage("Loading...");
	    pDialog.setCancelable(false);
	    
        String[] countries = getResources().getStringArray(R.array.country_arrays);        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  android.R.layout.select_dialog_item, countries); 
        actv = (AutoCompleteTextView)findViewById(R.id.auto_country);       
        // Suggestions from the country array appear after the first typed character.
        actv.setThreshold(1);
        actv.setAdapter(adapter);
        actv.setTextColor(Color.BLACK);
        
        layout_login = (LinearLayout)findViewById(R.id.layout_login);
        layout_register = (LinearLayout)findViewById(R.id.layout_register);
        layout_signup = (LinearLayout)findViewById(R.id.layout_signup);
        layout_user_details = (LinearLayout)findViewById(R.id.layout_user_details);
        
        login_btn_register = (Button)findViewById(R.id.login_btn_register);
        // The link on the login form opens the registration form.
        login_btn_register.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				layout_login.setVisibility(View.GONE);
				layout_register.setVisibility(View.VISIBLE);
				layout_signup.setVisibility(View.GONE);
				layout_user_details.setVisibility(View.GONE);
			}
		});
        
        reg_btn_cancel = (Button)findViewById(R.id.reg_btn_cancel);
        // Cancelling registration goes back to the sign-up chooser, not to the login form.
        reg_btn_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				layout_login.setVisibility(View.GONE);
				layout_register.setVisibility(View.GONE);
				layout_signup.setVisibility(View.VISIBLE);
				layout_user_details.setVisibility(View.GONE);
			}
		});
        
        reg_view_name = (EditText)findViewById(R.id.reg_view_name);  
        reg_view_email = (EditText)findViewById(R.id.reg_view_email);        
        reg_view_password = (EditText)findViewById(R.id.reg_view_password); 
        reg_view_occupation = (EditText)findViewById(R.id.reg_view_occupation); 
        reg_view_age = (EditText)findViewById(R.id.reg_view_age); 
        radioSex = (RadioGroup) findViewById(R.id.radioSex);
        
        reg_btn_register = (Button)findViewById(R.id.reg_btn_register);
        reg_btn_register.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				submitUserRegisterDetails();				
			}
			
		});
        
        login_view_email = (EditText)findViewById(R.id.login_view_email);
        login_view_pwd = (EditText)findViewById(R.id.login_view_pwd);
        login_btn_singin = (Button)findViewById(R.id.login_btn_singin);
        login_btn_singin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				submitUserLoginDetails();				
			}
			
		});
        
        det_text_name = (TextView)findViewById(R.id.det_text_name);        
        det_text_email = (TextView)findViewById(R.id.det_text_email);
        det_text_occupation = (TextView)findViewById(R.id.det_text_occupation);        
        det_text_age = (TextView)findViewById(R.id.det_text_age);
        det_text_sex = (TextView)findViewById(R.id.det_text_sex);
        
        Button btn_signout = (Button)findViewById(R.id.btn_signout);
        // Clears both the login flag and the stored user reply, so the next onCreate will not
        // reopen the details panel.
        btn_signout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				session.setLogin(false);
				session.setUser("");
				
				layout_login.setVisibility(View.GONE);
				layout_register.setVisibility(View.GONE);
				layout_signup.setVisibility(View.VISIBLE);
				layout_user_details.setVisibility(View.GONE);
			}
			
		});
        
        Button register = (Button)findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				layout_login.setVisibility(View.GONE);
				layout_register.setVisibility(View.VISIBLE);
				layout_signup.setVisibility(View.GONE);
				layout_user_details.setVisibility(View.GONE);
			}
			
		});
        
        Button signin = (Button)findViewById(R.id.signin);
        // Opening the login form also clears any existing session, so choosing to sign in logs out
        // whoever was stored.
        signin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				session.setLogin(false);
				session.setUser("");
				
				layout_login.setVisibility(View.VISIBLE);
				layout_register.setVisibility(View.GONE);
				layout_signup.setVisibility(View.GONE);
				layout_user_details.setVisibility(View.GONE);
			}
			
		});
        
        // Restores a stored login by filling the details panel from the saved reply; otherwise the
        // layout's own default visibility decides which panel shows first.
        if(session.isLoggedIn()){
        	layout_user_details.setVisibility(View.VISIBLE);
        	layout_login.setVisibility(View.GONE);
    		layout_register.setVisibility(View.GONE);
    		layout_signup.setVisibility(View.GONE);  
    		User user = session.getUserInfo();
    		det_text_name.setText(user.getName());
    		det_text_email.setText(user.getEmail());
    		det_text_occupation.setText(user.getOccupation());
    		det_text_age.setText(user.getAge());
    		det_text_sex.setText(user.getGender());
        }
    }

    
    
    // USER REGISTER NEW USER
    
    private void submitUserRegisterDetails(){
    	// Every field is trimmed, so input made only of spaces counts as empty. The checks run in
    	// order and stop at the first empty field, and the network is checked only after all
    	// fields pass. Age is passed on as text without any numeric check, and gender is taken
    	// from the label of the checked radio button.
    	String name = reg_view_name.getText().toString().trim();	
		String email = reg_view_email.getText().toString().trim();
		String pwd = reg_view_password.getText().toString().trim();
		String occupation = reg_view_occupation.getText().toString().trim();
		String age = reg_view_age.getText().toString().trim();
		int selectedId = radioSex.getCheckedRadioButtonId();
		RadioButton radioSexButton = (RadioButton) findViewById(selectedId);
		String sex = radioSexButton.getText().toString().trim();
		
		if (name.length() == 0) {
			showMessage("Please enter Name");
		} else if (email.length() == 0) {
			showMessage("Please enter Email");
		}  else if (pwd.length() == 0) {
			showMessage("Please enter Password");
		}  else if (occupation.length() == 0) {
			showMessage("Please enter Occupation");
		}  else if (age.length() == 0) {
			showMessage("Please enter Age");
		} else if (cd.isConnectingToInternet()) {
			
			// The User is built only after validation and the network check pass, and it is handed
			// to the request, which reads it again when Volley builds the request body.
			User user = new User();
			user.setName(name);
			user.setEmail(email);
			user.setPassword(pwd);
			user.setOccupation(occupation);
			user.setAge(age);
			user.setGender(sex);
			requestUserRegister(user);
			
		} else {			
			Util.showMessage(context, getResources().getString(R.string.no_network));
		}
    }
    
    /**
     * Sends the registration as a form-encoded POST. The user is final because both listeners and
     * getParams read it after this method has returned.
     */
    private void requestUserRegister(final User user){
		
		// The dialog goes up before the request is queued, and both the success and the error
		// listener take it down.
		showPDialog();
		
		//Getting the Volley Request queue to add a string request
		if (queue == null) queue = Volley.newRequestQueue(context);

		String url = "https://appserver.example/service/register.php";

		//Initializing the StringRequest   
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hidePDialog();
						// The reply is trimmed before parsing so that surrounding whitespace from
						// the server does not stop JSONObject from reading it.
						if (response != null) {
							//Parsing the fetched Json String to JSON Object							
							Log.d("Response",response);
							parseUserRegisterResult(response.trim(),user);
						}
						 
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, such as a timeout, no connection or a non-2xx
						// status, shows the same message.
						hidePDialog();
						showMessage("Server Error");
					}
					
				}) 
		
		{
			//Overriding getParams to pass our parameters
			@Override
			protected Map<String, String> getParams() {
				
				// Volley calls getParams when it builds the POST body and form-encodes each key
				// and value pair.
				Map<String, String> params = new HashMap<String, String>();

				//Adding parameters to request
				params.put("name", user.getName());
				params.put("email", user.getEmail());
				params.put("password", user.getPassword());
				params.put("age", user.getAge());
				params.put("occupation", user.getOccupation());
				params.put("gender", user.getGender());
				params.put("regId", regId);
				
				return params;
			}

		};
		
		//Adding the string request to the queue
		queue.add(postRequest);
	}
    
    /**
     * Expects a JSON object with a boolean "status" field. Invalid JSON or a missing or
     * non-boolean "status" throws, and the catch shows "Parse Exception". When status is true, the
     * login form is shown and the activation mail is sent.
     */
    private void parseUserRegisterResult(String result,User user){
		
		try {
			JSONObject jObj = new JSONObject(result);
			if(jObj != null){ 					
				Boolean status = jObj.getBoolean("status");
				if(status){
					Util.showMessage(context, getResources().getString(R.string.reg_success));
					layout_login.setVisibility(View.VISIBLE);
					layout_register.setVisibility(View.GONE);
					layout_signup.setVisibility(View.GONE);
					layout_user_details.setVisibility(View.GONE);
					
					// Activation Email To User
					String link = "https://appserver.example/service/useractivate.php?email="+Uri.encode(user.getEmail())+"&activate=true";	
					// An HTML body that greets the user by name and holds the activation link as
					// an anchor.
					String registrationData = "<h1>Welcome Mr/Mrs : <b>"+user.getName()+"</b><h3>Please click on the link</h3> <a href='"+link+"'>Activate</a>";
					// Sending runs in an AsyncTask so the mail work stays off the main thread.
					new SendEmail(user.getEmail(),registrationData).execute();					
					
				} else {
					Util.showMessage(context, getResources().getString(R.string.reg_fail));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Util.showMessage(context, "Parse Exception");
		}
	}
    
    //USER LOGIN
    
    private void submitUserLoginDetails(){
		
		// Uses the same trimming and in-order empty checks as registration, and also checks the
		// network last.
		String email = login_view_email.getText().toString().trim();
		String pwd = login_view_pwd.getText().toString().trim();
		
		if (email.length() == 0) {
			showMessage("Please enter Email");
		}  else if (pwd.length() == 0) {
			showMessage("Please enter Password");
		} else if (cd.isConnectingToInternet()) {
			
			requestUserLogin(email,pwd);
			
		} else {			
			Util.showMessage(context, getResources().getString(R.string.no_network));
		}
	}
    
    /**
     * Posts email and password as a form-encoded POST. The parameters are final because getParams
     * reads them after this method has returned.
     */
    private void requestUserLogin(final String email, final String password){
		
		showPDialog();
		
		//Getting the Volley Request queue to add a string request
		if (queue == null) queue = Volley.newRequestQueue(context);

		String url = "https://appserver.example/service/login.php";

		//Initializing the StringRequest   
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Hidden before parsing, so the dialog goes away even if parsing then
						// fails.
						hidePDialog();
						if (response != null) {
							//Parsing the fetched Json String to JSON Object
							Log.d("Response",response);
							// The trimmed reply is passed on, and that same string is what gets
							// stored as the user on success.
							parseUserLoginResult(response.trim());
						}
						 
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hidePDialog();
						// Every network or HTTP failure gets this one message, with no detail from
						// the error.
						showMessage("Server Error");
					}
					
				}) 
		
		{
			//Overriding getParams to pass our parameters
			@Override
			protected Map<String, String> getParams() {
				
				// Only the email and the password are sent at login.
				Map<String, String> params = new HashMap<String, String>();

				//Adding parameters to request
				params.put("email", email);
				params.put("password", password);
				
				return params;
			}

		};
		
		//Adding the string request to the queue
		queue.add(postRequest);
	}
    
    /**
     * A login succeeds only when "status" is true and the integer "activate_status" is 1. A
     * missing key or invalid JSON ends in the catch block.
     */
    private void parseUserLoginResult(String result){
		
		try {			
			JSONObject jObj = new JSONObject(result);
			if(jObj != null){ 					
				Boolean status = jObj.getBoolean("status");
				if(status){
					int activate_status = jObj.getInt("activate_status");
					if(activate_status == 1){
						Util.showMessage(context, getResources().getString(R.string.login_success));
						layout_login.setVisibility(View.GONE);
						layout_register.setVisibility(View.GONE);
						layout_signup.setVisibility(View.GONE);
						layout_user_details.setVisibility(View.VISIBLE);
						
						session.setLogin(true);
						// The whole reply string is saved as the user. getUserInfo reads it back
						// just below, and onCreate reads it on later launches.
						session.setUser(result);
						
						// SHOWS USER DETAILS
						
						User user = session.getUserInfo();
			    		det_text_name.setText(user.getName());
			    		det_text_email.setText(user.getEmail());
			    		det_text_occupation.setText(user.getOccupation());
			    		det_text_age.setText(user.getAge());
			    		det_text_sex.setText(user.getGender());
					} else {	
						// The credentials were accepted but the account is not active, so the
						// session stays logged out.
						session.setLogin(false);
						Util.showMessage(context, getResources().getString(R.string.activate_fail));
					}
					
				} else {
					Util.showMessage(context, getResources().getString(R.string.login_fail));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Util.showMessage(context, "Parse Exception");
		}
	}
    
    /**
     * Setting the field to null makes a second call do nothing, because the null check skips it.
     */
    private void hidePDialog() {  
    	if (pDialog != null) {     		
    		pDialog.dismiss();        
    		pDialog = null;   
    	}
    }
    /**
     * Rebuilds the dialog when hidePDialog has nulled it, and sets the message again before
     * showing it.
     */
    private void showPDialog() {  
    	if(pDialog == null){
    		pDialog = new ProgressDialog(context);
    	}
    	pDialog.setMessage("Loading...");
		pDialog.show();   
    }
    
    private void showMessage(String msg){
    	Util.showMessage(context, msg);
    }
    
    /**
     * Shows a cancelable progress dialog on the main thread, builds SendMail on a background
     * thread, and then always shows a success toast when it finishes.
     */
    public class SendEmail extends AsyncTask<Void,Void,Void>{
		String toMail,registrationData;		
	    ProgressDialog progressDialog;
	    
	    public SendEmail(String toMail, String registrationData){
	    	this.toMail = toMail;
	    	this.registrationData = registrationData;
	    }
		
        @Override
        protected void onPreExecute() {
        	// onPreExecute runs on the main thread before doInBackground, so the dialog is up
        	// before the mail work starts.
        	progressDialog = ProgressDialog.show(SettingsActivity.this, "Please wait", "User registration processing");
        	progressDialog.setCancelable(true);
            super.onPreExecute();
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			// SendMail is given the recipient, the HTML body and a fixed subject, in that order.
			new SendMail(toMail, registrationData, "New User Registered");
			return null;
		}
		
        @Override
        protected void onPostExecute(Void result) {
        	// The check guards against the dialog having been cancelled or dismissed already,
        	// since it was made cancelable.
        	if (progressDialog != null && progressDialog.isShowing()) {
            	progressDialog.dismiss();
            }
            // This toast is shown however the mail step went, because doInBackground returns
            // nothing that reports an outcome.
            Toast.makeText(SettingsActivity.this,"User registration successfully completed", Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }
    }
}
