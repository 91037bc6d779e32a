/*
 * Runs a five-panel sign-in flow inside one activity: login, two registration steps, a
 * confirmation panel and password recovery. Panels change by starting a slide-out animation on the
 * visible panel. Its end listener reads the shared curView (1 login, 2 to 4 register steps, 5
 * recovery) and gotoDir to pick, slide in and show the next panel. Login, registration and
 * recovery requests go as POSTs through one lazily created Volley queue, with the progress dialog
 * shown before each request and hidden in each callback. A successful registration or recovery
 * reply starts SendEmail, whose completion moves the panels on according to curView.
 */
package com.solrenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solrenia.model.User;
import com.solrenia.util.ConnectionDetector;
import com.solrenia.util.SendMail;
import com.solrenia.util.SessionManager;
import com.solrenia.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserAuthenticationActivity extends SherlockFragmentActivity {
	SessionManager session;
	private Context context;
	private ProgressDialog pDialog;
	ConnectionDetector cd;
	View login_view, register_view1, register_view2, register_view3,forget_view;
	TextView login_btn_forgot;
	Button login_btn_register, login_btn_singin, reg1_btn_cancel,
			reg1_btn_next, reg2_btn_back, reg2_btn_verification, reg3_btn_login
			,forget_btn_cancel,forget_btn_send;
	EditText login_view_email, login_view_pwd, reg_view_name, reg_view_age,
			reg_view_sex, reg_view_occupation, reg_view_country,
			reg_view_email, reg_view_pwd,forget_view_email;
	Animation animationSlideInLeft, animationSlideInRight, animationSlideOutRight,
			animationSlideOutLeft;
	/**
	 * Index of the panel on screen: 1 login, 2 register step one, 3 register step two, 4 register
	 * step three, 5 recovery. It is set in onCreate and in the out-animation listeners, and
	 * SendEmail reads it to choose where to go next.
	 */
	int curView;
	/**
	 * Where the login panel goes when it slides out: 1 for register step one, 2 for recovery. It
	 * is read only while curView is 1, so the button that starts the slide must set it first.
	 */
	int gotoDir;
	/**
	 * Built by the first request that needs it and reused after that, so all calls share one
	 * queue.
	 */
	RequestQueue queue;

	/**
	 * Empty on purpose: all state changes happen when the outgoing panel's animation ends, not
	 * when the incoming one does.
	 */
	AnimationListener animationSlideInLeftListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};

	AnimationListener animationSlideOutRightListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		// Forward moves, run once the outgoing panel has finished sliding right. For example, at
		// curView 3 the step-two panel slides out after the activation mail is sent, so curView
		// becomes 4 and step three is shown. From 4 or 5 the flow returns to login. Every branch
		// sets all five visibilities so that exactly one panel stays visible.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (curView == 1) {// Login View
				if (gotoDir == 1) {// Goto Register1 View
					curView = 2;

					// The slide-in starts on the incoming panel before it is made visible, so it
					// appears already animating from the left.
					register_view1.startAnimation(animationSlideInLeft);

					login_view.setVisibility(View.INVISIBLE);
					register_view1.setVisibility(View.VISIBLE);
					register_view2.setVisibility(View.INVISIBLE);
					register_view3.setVisibility(View.INVISIBLE);
					forget_view.setVisibility(View.INVISIBLE);

				} else if (gotoDir == 2) {// goto Forget View
					curView = 5;
					forget_view.startAnimation(animationSlideInLeft);

					login_view.setVisibility(View.INVISIBLE);
					register_view1.setVisibility(View.INVISIBLE);
					register_view2.setVisibility(View.INVISIBLE);
					register_view3.setVisibility(View.INVISIBLE);
					forget_view.setVisibility(View.VISIBLE);

				}

			} else if (curView == 2) { // Register1

				curView = 3;
				register_view2.startAnimation(animationSlideInLeft);

				login_view.setVisibility(View.INVISIBLE);
				register_view1.setVisibility(View.INVISIBLE);
				register_view2.setVisibility(View.VISIBLE);
				register_view3.setVisibility(View.INVISIBLE);
				forget_view.setVisibility(View.INVISIBLE);

			} else if (curView == 3) { // Register2
				curView = 4;
				register_view3.startAnimation(animationSlideInLeft);
				login_view.setVisibility(View.INVISIBLE);
				register_view1.setVisibility(View.INVISIBLE);
				register_view2.setVisibility(View.INVISIBLE);
				register_view3.setVisibility(View.VISIBLE);
				forget_view.setVisibility(View.INVISIBLE);

			} else if (curView == 4) { // Register3
				curView = 1;
				login_view.startAnimation(animationSlideInLeft);

				login_view.setVisibility(View.VISIBLE);
				register_view1.setVisibility(View.INVISIBLE);
				register_view2.setVisibility(View.INVISIBLE);
				register_view3.setVisibility(View.INVISIBLE);
				forget_view.setVisibility(View.INVISIBLE);

			}else if (curView == 5) { // Forget Password
				curView = 1;
				login_view.startAnimation(animationSlideInLeft);

				login_view.setVisibility(View.VISIBLE);
				register_view1.setVisibility(View.INVISIBLE);
				register_view2.setVisibility(View.INVISIBLE);
				register_view3.setVisibility(View.INVISIBLE);
				forget_view.setVisibility(View.INVISIBLE);

			}

		}
	};

	AnimationListener animationSlideOutLeftListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		// Backward moves, run once a panel has finished sliding left: 2 goes to 1, 3 goes to 2,
		// and 5 goes to 1. There is no case for curView 4, because the step-three panel leaves
		// only through the right-slide listener.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (curView == 2) {
				curView = 1;
				login_view.startAnimation(animationSlideInRight);

				login_view.setVisibility(View.VISIBLE);
				register_view1.setVisibility(View.INVISIBLE);
				register_view2.setVisibility(View.INVISIBLE);
				register_view3.setVisibility(View.INVISIBLE);
				forget_view.setVisibility(View.INVISIBLE);

			} else if (curView == 3) {
				curView = 2;
				register_view1.startAnimation(animationSlideInRight);
				login_view.setVisibility(View.INVISIBLE);
				register_view1.setVisibility(View.VISIBLE);
				register_view2.setVisibility(View.INVISIBLE);
				register_view3.setVisibility(View.INVISIBLE);
				forget_view.setVisibility(View.INVISIBLE);

			} else if (curView == 5) { //Forget Password opt
				curView = 1;
				login_view.startAnimation(animationSlideInRight);

				login_view.setVisibility(View.VISIBLE);
				register_view1.setVisibility(View.INVISIBLE);
				register_view2.setVisibility(View.INVISIBLE);
				register_view3.setVisibility(View.INVISIBLE);
				forget_view.setVisibility(View.INVISIBLE);

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds all five panels, and the visibility flags set later decide which one
		// shows.
		setContentView(R.layout.activity_user_authentication);
		cd = new ConnectionDetector(getApplicationContext());
		session = new SessionManager(getApplicationContext());
		// Progress dialog
		context = this;
		// The first dialog cannot be cancelled by the user. hidePDialog drops it, and showPDialog
		// builds later ones without that setting.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);

		login_view = findViewById(R.id.view_login);
		register_view1 = findViewById(R.id.view_register1);
		register_view2 = findViewById(R.id.view_register2);
		register_view3 = findViewById(R.id.view_register3);
		forget_view = findViewById(R.id.view_forget);

		// Login Views
		login_btn_forgot = (TextView) findViewById(R.id.login_btn_forgot);
		login_btn_register = (Button) findViewById(R.id.login_btn_register);
		login_btn_singin = (Button) findViewById(R.id.login_btn_singin);
		login_view_email = (EditText) findViewById(R.id.login_view_email);
		login_view_pwd = (EditText) findViewById(R.id.login_view_pwd);

		// Register-1 Views
		reg1_btn_cancel = (Button) findViewById(R.id.reg1_btn_cancel);
		reg1_btn_next = (Button) findViewById(R.id.reg1_btn_next);
		reg_view_name = (EditText) findViewById(R.id.reg_view_name);
		reg_view_age = (EditText) findViewById(R.id.reg_view_age);
		reg_view_sex = (EditText) findViewById(R.id.reg_view_sex);
		reg_view_occupation = (EditText) findViewById(R.id.reg_view_occupation);
		reg_view_country = (EditText) findViewById(R.id.reg_view_country);

		// Register-2 Views
		reg2_btn_back = (Button) findViewById(R.id.reg2_btn_back);
		reg2_btn_verification = (Button) findViewById(R.id.reg2_btn_verification);
		reg_view_email = (EditText) findViewById(R.id.reg_view_email);
		reg_view_pwd = (EditText) findViewById(R.id.reg_view_pwd);

		// Register-3 Views
		reg3_btn_login = (Button) findViewById(R.id.reg3_btn_login);
		 
		//Forget Password Views
		 forget_btn_cancel=(Button) findViewById(R.id.forget_btn_cancel);
		 forget_btn_send=(Button) findViewById(R.id.forget_btn_send);
		 forget_view_email=(EditText) findViewById(R.id.forget_view_email);
		 

		// Sign-in checks only that the trimmed email and password are non-empty, with no format
		// check as registration has. It then checks the connection before posting.
		login_btn_singin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = login_view_email.getText().toString().trim();
				String pwd = login_view_pwd.getText().toString().trim();

				if (email.length() == 0) {
					Util.showMessage(context, "Please enter Email");
				} else if (pwd.length() == 0) {
					Util.showMessage(context, "Please enter Password");
				} else {
					if (cd.isConnectingToInternet()) {
						requestUserLogin(email, pwd);
					} else {
						Util.showMessage(context, getResources().getString(R.string.no_network));
					}
				}
				

			}
		});
		
		//setting up forget option for click
		login_btn_forgot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// gotoDir has to be written before the animation starts, because the
				// slide-out-right end listener branches on it.
				gotoDir = 2;
				login_view.startAnimation(animationSlideOutRight);

			}

		});

		login_btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A value of 1 makes the end listener move from login to register step one.
				gotoDir = 1;
				login_view.startAnimation(animationSlideOutRight);

			}
		});

		
		

		// Register-1 view functions
		reg1_btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register_view1.startAnimation(animationSlideOutLeft);

			}
		});

		// Step one checks only that each trimmed field is non-empty. Nothing is copied here: step
		// two reads the same EditText fields again when it submits.
		reg1_btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = reg_view_name.getText().toString().trim();
				String age = reg_view_age.getText().toString().trim();
				String sex = reg_view_sex.getText().toString().trim();
				String occupation = reg_view_occupation.getText().toString()
						.trim();
				String country = reg_view_country.getText().toString().trim();

				if (name.length() == 0) {
					Util.showMessage(context, "Please enter Name");
				} else if (age.length() == 0) {
					Util.showMessage(context, "Please enter Age");
				} else if (sex.length() == 0) {
					Util.showMessage(context, "Please enter Gender");
				} else if (occupation.length() == 0) {
					Util.showMessage(context, "Please enter Occupation");
				} else if (country.length() == 0) {
					Util.showMessage(context, "Please enter Country");
				} else {
					register_view1.startAnimation(animationSlideOutRight);

				}

			}
		});

		// Register-2 view functions

		reg2_btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register_view2.startAnimation(animationSlideOutLeft);

			}
		});
		// Step two requires a non-empty email that passes isValidEmail and a non-empty password.
		// It then builds a User from both steps' fields and posts it through requestRegister.
		reg2_btn_verification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = reg_view_email.getText().toString().trim();
				String pwd = reg_view_pwd.getText().toString().trim();

				if (email.length() == 0) {
					Util.showMessage(context, "Please enter Email");
				} else if (!isValidEmail(email)) {
					Util.showMessage(context, "Please enter Valid Email");
				} else if (pwd.length() == 0) {
					Util.showMessage(context, "Please enter Password");
				} else {
					if (cd.isConnectingToInternet()) {
						String name = reg_view_name.getText().toString().trim();
						String age = reg_view_age.getText().toString().trim();
						String sex = reg_view_sex.getText().toString().trim();
						String occupation = reg_view_occupation.getText()
								.toString().trim();
						String country = reg_view_country.getText().toString()
								.trim();
						User user = new User();
						user.setName(name);
						user.setEmail(email);
						user.setPassword(pwd);
						user.setOccupation(occupation);
						user.setAge(age);
						user.setCountry(country);
						user.setGender(sex);
						requestRegister(user);

					} else {
						Util.showMessage(context, getResources().getString(R.string.no_network));
					}
				}

			}
		});

		// Register-3 view functions

		reg3_btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slides out right at curView 4, which the forward listener turns into a return to
				// login.
				register_view3.startAnimation(animationSlideOutRight);

			}
		});
		
		//Forget Password view functions
		
		forget_btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = forget_view_email.getText().toString().trim();
				if (email.length() == 0) {
					Util.showMessage(context, "Please enter Email");
				} else if (!isValidEmail(email)) {
					Util.showMessage(context, "Please enter Valid Email");
				} else {
					if (cd.isConnectingToInternet()) {
						requestForgetPassword(email);
					} else {
						Util.showMessage(context, getResources().getString(R.string.no_network));
					}
				}

			}
		});
		
		// Sliding left at curView 5 makes the backward listener return to login.
		forget_btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forget_view.startAnimation(animationSlideOutLeft);

			}
		});

		// Loading animations
		animationSlideInLeft = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);
		animationSlideOutRight = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		animationSlideOutLeft = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left);
		animationSlideInRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right);

		// All four animations last one second. Each panel change runs an out-slide and then an
		// in-slide, so it takes about two seconds.
		animationSlideInLeft.setDuration(1000);
		animationSlideOutRight.setDuration(1000);
		animationSlideOutLeft.setDuration(1000);
		animationSlideInRight.setDuration(1000);

		// Only the out-animations drive panel changes. Slide-in-left has an empty listener and
		// slide-in-right has none.
		animationSlideInLeft.setAnimationListener(animationSlideInLeftListener);
		animationSlideOutRight
				.setAnimationListener(animationSlideOutRightListener);
		animationSlideOutLeft
				.setAnimationListener(animationSlideOutLeftListener);

		// Starts on login with no out-animation, so login is the only visible panel. The others
		// keep their layout visibility until the first transition sets all five.
		curView = 1;
		login_view.startAnimation(animationSlideInLeft);

		login_view.setVisibility(View.VISIBLE);

	}

	/**
	 * The null check makes repeat calls harmless. Clearing the field makes showPDialog build a
	 * fresh dialog next time.
	 */
	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Rebuilds the dialog after hidePDialog has cleared it. The message is set each time because a
	 * new dialog has none.
	 */
	private void showPDialog() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(context);
		}
		pDialog.setMessage("Loading...");
		pDialog.show();
	}

	/**
	 * Posts email and password as form fields through getParams. The reply is trimmed and parsed,
	 * a null reply only hides the dialog, and any Volley error shows a generic message.
	 */
	private void requestUserLogin(final String email, final String password) {
		showPDialog();
		if (queue == null) queue = Volley.newRequestQueue(context);
		String url = "https://backend.example/service/login.php";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						hidePDialog();
						if (response != null) {
							Log.d("Response", response);
							response = response.trim();
							parseUserLoginResult(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						hidePDialog();
						Util.showMessage(context, "Server Error");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("email", email);
				params.put("password", password);

				return params;
			}
		};
		queue.add(postRequest);
	}

	/**
	 * Expects a JSON object with a boolean status, a user object holding activate_status, and a
	 * msg used on failure. The org.json getters throw when a key is missing, so a malformed reply
	 * reaches the catch and shows "Parse Exception".
	 */
	private void parseUserLoginResult(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			if (jObj != null) {
				Boolean status = jObj.getBoolean("status");
				if (status) {
					JSONObject userObj = jObj.getJSONObject("user");
					if (userObj != null) {
						// using activation email
						if (userObj.getString("activate_status").equals(
								"Active")) {

							// Only an "Active" account logs in. The whole raw reply is stored as
							// the session user before MainActivity opens and this activity
							// finishes, so Back does not return here.
							Util.showMessage(context, getResources().getString(R.string.login_success));
							session.setLogin(true);
							session.setUser(result);
							Intent i = new Intent(UserAuthenticationActivity.this, MainActivity.class);
							startActivity(i);
							finish();

						} else {
							// An account that exists but is not active clears the session login
							// flag and stays on the login panel.
							session.setLogin(false);
							Util.showMessage(context, getResources().getString(R.string.activate_fail));
						}

					}

				} else {
					Util.showMessage(context, jObj.getString("msg"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Util.showMessage(context, "Parse Exception");
		}
	}

	/**
	 * The StringRequest form of registration sends the same fields as getParamData, but through
	 * Volley's getParams instead of a hand-built body.
	 */
	private void requestUserRegister(final User user) {
		showPDialog();
		if (queue == null) queue = Volley.newRequestQueue(context);
		String url = "https://backend.example/service/register.php";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						hidePDialog();
						if (response != null) {
							Log.d("Response", response);
							response = response.trim();
							parseUserRegisterResult(response, user);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						hidePDialog();
						Util.showMessage(context, "Server Error");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("name", user.getName());
				params.put("email", user.getEmail());
				params.put("password", user.getPassword());
				params.put("age", user.getAge());
				params.put("occupation", user.getOccupation());
				params.put("gender", user.getGender());
				params.put("country", user.getCountry());
				params.put("regId", "fdslfsfsdf sd");
				return params;
			}
		};
		queue.add(postRequest);
	}

	private void parseUserRegisterResult(String result, final User user) {
		try {
			JSONObject jObj = new JSONObject(result);
			if (jObj != null) {
				Boolean status = jObj.getBoolean("status");
				if (status) {

					String link = "https://backend.example/service/useractivate.php?email="
							+ Uri.encode(user.getEmail()) + "&activate=true";
					String registrationData = "<h1>Welcome Mr/Mrs : <b>"
							+ user.getName()
							+ "</b><h3>Please click on the link</h3> <a href='"
							+ link + "'>Activate</a>";

					// send email in background task
					new SendEmail(user.getEmail(), registrationData,
							"New User Registered").execute();

				} else {
					
					Util.showMessage(context, jObj.getString("msg"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Util.showMessage(context, "Parse Exception");
		}
	}

	/**
	 * Builds an application/x-www-form-urlencoded body by hand. Keys are written as they are and
	 * values pass through Uri.encode, so "Ann Lee" becomes "Ann%20Lee". A '&' goes only between
	 * pairs because the loop checks hasNext after each one. HashMap order is not defined, so the
	 * field order can vary between calls.
	 */
	private String getParamData(User user) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("name", user.getName());
		params.put("email", user.getEmail());
		params.put("password", user.getPassword());
		params.put("age", user.getAge());
		params.put("occupation", user.getOccupation());
		params.put("gender", user.getGender());
		params.put("country", user.getCountry());
		params.put("regId", "fdslfsfsdfsd");

		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
		// Construct the form encoded String

		while (iterator.hasNext()) {
			Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
					.append(Uri.encode(param.getValue()));
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		return bodyBuilder.toString();
	}

	/**
	 * Uses JsonObjectRequest so the reply arrives already parsed as JSON. The content type and
	 * body are overridden so the server still gets form fields instead of a JSON body. The reply
	 * is turned back into a string so it can share parseUserRegisterResult.
	 */
	private void requestRegister(final User user) {
		showPDialog();
		if (queue == null) queue = Volley
				.newRequestQueue(getApplicationContext());
		String url = "https://backend.example/service/register.php";

		JsonObjectRequest postRequest = new JsonObjectRequest(
				Request.Method.POST, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// response
						hidePDialog();
						if (response != null) {
							String res = response.toString();
							Log.d("Response", res);
							parseUserRegisterResult(res, user);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						hidePDialog();
						Util.showMessage(context, "Server Error");
					}
				}) {
			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public byte[] getBody() {
				// After Uri.encode every byte of the body is ASCII, so the default charset of
				// getBytes gives the same bytes as the declared UTF-8.
				return getParamData(user).getBytes();
			}
		};
		// Zero retries with Util.socket_timeout as the timeout means registration is tried once,
		// and a timeout goes straight to the error listener.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Util.socket_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(postRequest);
	}

	/**
	 * Builds the same activation mail as parseUserRegisterResult, with the name given directly
	 * instead of taken from a User.
	 */
	private void sendEmail(String email, String name) {
		// send email in background task
		String link = "https://backend.example/service/useractivate.php?email=" + Uri.encode(email)
				+ "&activate=true";
		String registrationData = "<h1>Welcome Mr/Mrs : <b>" + name
				+ "</b><h3>Please click on the link</h3> <a href='" + link
				+ "'>Activate</a>";
		new SendEmail(email, registrationData, "New User Registered").execute();
	}
	
	
	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	

	/**
	 * Sends a mail off the UI thread. It shows the progress dialog first, constructs SendMail with
	 * the recipient, body and subject in the background, and moves the panels on afterwards.
	 */
	public class SendEmail extends AsyncTask<Void, Void, Void> {

		String toMail, registrationData, subject;

		public SendEmail(String toMail, String registrationData, String subject) {
			this.toMail = toMail;
			this.registrationData = registrationData;
			this.subject = subject;
		}

		protected void onPreExecute() {
			// Showing progress dialog before sending email
			super.onPreExecute();
			showPDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Creating Sender class object
			new SendMail(toMail, registrationData, subject);
			return null;
		}

		/**
		 * Chooses the next panel from curView at completion. In recovery (5) the left slide
		 * returns to login. Otherwise curView is 3 during registration, and the right slide
		 * advances to step three.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hidePDialog();
			if (curView == 5) {
				forget_view.startAnimation(animationSlideOutLeft);
			} else {
				register_view2.startAnimation(animationSlideOutRight);
			}
		}

	}
	
	/**
	 * Posts only the email. The reply is trimmed before parsing, and network or server errors show
	 * a generic message.
	 */
	private void requestForgetPassword(final String email) {
		showPDialog();
		if (queue == null) queue = Volley.newRequestQueue(context);
		String url = "https://backend.example/service/forgot.php";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// response
						hidePDialog();
						if (response != null) {
							response = response.trim();
							parseForgetPasswordResult(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// error
						hidePDialog();
						Util.showMessage(context, "Server Error");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("email", email);

				return params;
			}
		};
		queue.add(postRequest);
	}
	
	/**
	 * Expects the same status and user shape as login. For an active account, the returned email
	 * and password are mailed to that address through SendEmail, which then returns to login
	 * because curView is 5. An inactive account clears the login flag and shows the activation
	 * message.
	 */
	private void parseForgetPasswordResult(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			if (jObj != null) {
				Boolean status = jObj.getBoolean("status");
				if (status) {
					JSONObject userObj = jObj.getJSONObject("user");
					if (userObj != null) {
						// using activation email
						if (userObj.getString("activate_status").equals(
								"Active")) {

							String password=userObj.getString("password");
							String email=userObj.getString("email");
							String regMessage="Email :"+email+"\nPassword : "+password;
							new SendEmail(email, regMessage, "Newsteminal Password").execute();
														

						} else {
							session.setLogin(false);
							Util.showMessage(context, getResources().getString(R.string.activate_fail));
						}

					}

				} else {
					Util.showMessage(context, jObj.getString("msg"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Util.showMessage(context, "Parse Exception");
		}
	}

}
