/*
 * Runs the multiplayer landing screen, where a player either goes to Facebook registration or
 * registers with a typed username. The registration path runs onRegisterClick, then callToRegister
 * and RegisterTask, then registerCallback, which stores the returned Usuario through
 * UserManagementHelper and offers ChangeOrAddEmail before opening Lobby. A taken but recoverable
 * name opens recoverDialog, which asks for a recovery code (SendRecoveryCodeTask) and is then
 * rebuilt in place so the player can enter that code (CheckRecoveryCodeTask). The username field
 * and register button are disabled while a request is pending and re-enabled on most failure and
 * cancel paths. recoverDialog is shared state: ShowRecoverDialog must create it before
 * sendRecoveryCodeCallback reaches into it.
 */
package com.mivano.multiplayer.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mivano.multiplayer.ui.parents.MultiPlayerActivity;
import com.mivano.multiplayer.usermanagement.FieldValidator;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.UpdateUserInfolnterface;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.multiplayer.webservices.objects.RecoveryCodeObject;
import com.mivano.multiplayer.webservices.objects.RegisterInfo;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.SendRecoveryCodeObject;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.R;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.ui.MainActivity;
import com.mivano.quizengine.utils.DialogHelper;
import com.mivano.quizengine.widget.CustomFontEditText;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.Date;

public class Landing extends MultiPlayerActivity {

    /**
     * Minimum username length passed to the FieldValidator attached in onCreate.
     */
    private static int USERNAME_MIN_LENGTH = 4;

    /**
     * Fully opaque (alpha 255) button tints applied in onCreate.
     */
    private int BLUE_BUTTON = Color.argb(255, 52,50, 191);
    private int PURPLE_BUTTON = Color.argb(255,158,36,111);

    QuizEngineButton facebook, register;
    CustomFontEditText landingUsername;
    ProgressDialog dialog;
    Dialog setEmailDialog;
    Dialog recoverDialog;
    ProgressHUD savingDialog;
    /**
     * Set to true only in onRegisterClick after the username passes validation; callToRegister
     * sends nothing while it is false.
     */
    boolean formFilledRight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_usermanagement_landing);

        facebook=(QuizEngineButton)findViewById(R.id.landing_connect_fb);
        register=(QuizEngineButton) findViewById(R.id.landing_create_user);
        landingUsername=(CustomFontEditText) findViewById(R.id.landing_username);

        facebook.setColor(BLUE_BUTTON);
        register.setColor(PURPLE_BUTTON);

        // The validator is a focus-change listener, and onRegisterClick later reads the error
        // state that it leaves on the field.
        landingUsername.setOnFocusChangeListener(new FieldValidator(FieldValidator.ValidateType.ValidateText,"Username",USERNAME_MIN_LENGTH));

        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * finish() removes this screen, so returning from Facebook registration does not land back
     * here.
     */
    public void onFacebookCLick(View v)
    {
        Intent intent = new Intent(getApplicationContext(), RegisterWithFacebook.class);
        startActivity(intent);
        finish();
    }

    public void onRegisterClick(View v)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(landingUsername.getWindowToken(), 0);

        // Focus goes into the field and then to R.id.main so that the field loses focus and its
        // FieldValidator listener runs on the current text before getError() is checked.
        landingUsername.requestFocus();
        findViewById(R.id.main).requestFocus();

        // A null error means the validator accepted the name; otherwise nothing happens and the
        // field's error stays visible.
        if(landingUsername.getError()==null) //valida
        {
            formFilledRight =true;

            dialog = ProgressDialog.show(Landing.this, "", "Registering. Please wait...", true);
            dialog.show();

            // Disabling both controls prevents a second registration while one is in flight. The
            // failure branches of registerCallback or the recovery dialog's cancel handlers turn
            // them back on.
            landingUsername.setEnabled(false);
            register.setEnabled(false);

            callToRegister();
        }

    }

    @SuppressLint("NewApi")
    private void callToRegister()
    {
        if(formFilledRight) {

            String app_version = getResources().getString(R.string.app_version);
            // Built from the typed username, the app_version string resource, and the country ISO
            // code and device id from UserManagementHelper, plus fixed flag, id and avatar values.
            RegisterInfo rInfo = new RegisterInfo(landingUsername.getText().toString(), false, "facebookID", app_version,UserManagementHelper.getCountryISOCODE(), "avatar_60.png", UserManagementHelper.getDeviceId());
            (new WebServicesCalls.RegisterTask(new WeakReference<>(this), rInfo)).run();
        }
    }


    /**
     * The progress dialog is dismissed first on every path. A null respuesta means no usable reply
     * and re-enables the form; success parses and stores the user; failure is handled by error
     * code.
     */
    @Override
    public void registerCallback(Respuesta respuesta) {

        if (dialog != null) { dialog.dismiss(); dialog = null;}

        if(respuesta==null)
        {
            register.setEnabled(true);
            landingUsername.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Error registering", Toast.LENGTH_SHORT).show();
        }
        else {

            if(respuesta.getExito())
            {
                GsonBuilder gb = new GsonBuilder();
                // Gson needs custom adapters for Date and both int and Integer to parse the user
                // JSON; the same setup is repeated in checkRecoveryCodeCallback and
                // updateUserInfoCallback.
                Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer()).registerTypeAdapter(int.class, new IntTypeAdapter()).registerTypeAdapter(Integer.class, new IntTypeAdapter()).create();
                Usuario usuario = gson.fromJson(respuesta.getData(), Usuario.class);

                Toast.makeText(getApplicationContext(), usuario.getUserId(), Toast.LENGTH_SHORT).show();

                // The parsed user is stored before the email step, so it is already saved even if
                // the player never reaches Lobby.
                UserManagementHelper.setUsuario(usuario);

                // This anonymous callback, not the activity's own updateUserInfoCallback, receives
                // the email result. Both a successful update and a dismissal lead to Lobby.
                ChangeOrAddEmail(new UpdateUserInfolnterface() {
                    @Override
                    public void updateUserInfoCallback(Respuesta respuesta) {
                        // A null or failed email update leaves the player on this screen with the
                        // form still disabled.
                        if(respuesta!=null) {
                            if (respuesta.getExito()) {

                                Intent intent = new Intent(Landing.this, Lobby.class);
                                startActivity(intent);
                                finish();

                            }
                        }
                    }

                    @Override
                    public void dismissDialog() {
                        Intent intent = new Intent(Landing.this, Lobby.class);
                        startActivity(intent);
                        finish();
                    }
                });

            }
            else
            {
                // An already-taken name re-enables the form for another try. A recoverable one
                // opens the recovery dialog and leaves the form disabled until that dialog is
                // cancelled. Any other code is shown as a number.
                if(respuesta.getErrorCode()== Respuesta.ErrorCodeType.ERROR_CODE_USER_PREVIOUSLY_REGISTERED)
                {
                    register.setEnabled(true);
                    landingUsername.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "User previously registered. Try another username", Toast.LENGTH_SHORT).show();
                }
                else if(respuesta.getErrorCode() == Respuesta.ErrorCodeType.ERROR_CODE_USER_PREVIOUSLY_REGISTERED_RECOVERABLE)
                {
                    ShowRecoverDialog();
                }
                else
                {
                    register.setEnabled(true);
                    landingUsername.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "ERROR CODE "+respuesta.getErrorCode(), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Both the cancel button and cancelling the dialog (back key or touch outside) re-enable the
     * form. The accept button first requests a recovery code; sendRecoveryCodeCallback later
     * replaces its listener.
     */
    public void ShowRecoverDialog()
    {
        recoverDialog = new Dialog(this, R.style.BlackDialog);

        recoverDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                register.setEnabled(true);
                landingUsername.setEnabled(true);
            }
        });
        recoverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recoverDialog.setContentView(R.layout.dialog_user_previously_registered_recoverable);

        QuizEngineButton cancelButton = (QuizEngineButton)recoverDialog.findViewById(R.id.resolve_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverDialog.dismiss();
                register.setEnabled(true);
                landingUsername.setEnabled(true);
            }
        });


        QuizEngineButton deleteButton = (QuizEngineButton)recoverDialog.findViewById(R.id.resolve_accept_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recoverUsernameWithCode(recoverDialog);
            }
        });

        recoverDialog.show();
    }

    /**
     * Requests a recovery code for whatever username is currently in the landing field.
     */
    @SuppressLint("NewApi")
    private void recoverUsernameWithCode(Dialog dialog)
    {
        (new WebServicesCalls.SendRecoveryCodeTask(new WeakReference<>(this), new SendRecoveryCodeObject(landingUsername.getText().toString()))).run();
    }

    /**
     * On success the same recoverDialog is reworked in place: new title and instructions, new
     * button texts, a visible code input, and an accept button that now checks the code. It relies
     * on ShowRecoverDialog having already set recoverDialog.
     */
    @Override
    public void sendRecoveryCodeCallback(Respuesta respuesta)
    {
        if(respuesta==null)
        {
            register.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Error recovering. Try again later", Toast.LENGTH_SHORT).show();
        }
        else {

            if(respuesta.getExito())
            {
                CustomFontTextView title = (CustomFontTextView)recoverDialog.findViewById(R.id.resolve_title);
                title.setText(getString(R.string.dialog_user_previously_registered_enter_code));

                CustomFontTextView subtitle = (CustomFontTextView)recoverDialog.findViewById(R.id.resolve_subtitle);
                subtitle.setText(getString(R.string.dialog_user_previously_registered_instructions));

                final CustomFontEditText input_code = (CustomFontEditText)recoverDialog.findViewById(R.id.input_code);
                QuizEngineButton resolve_cancel_button = (QuizEngineButton)recoverDialog.findViewById(R.id.resolve_cancel_button);
                resolve_cancel_button.setText(getString(R.string.cancel_lower));

                QuizEngineButton resolve_accept_button = (QuizEngineButton)recoverDialog.findViewById(R.id.resolve_accept_button);
                resolve_accept_button.setText(getString(R.string.ok));
                resolve_accept_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty code is rejected locally with a toast, and no request is sent.
                        if(input_code.getText().toString().equals("")) Toast.makeText(getApplicationContext(), "Recovery code cannot be empty", Toast.LENGTH_SHORT).show();
                        else {
                            checkRecoveryCode(landingUsername.getText().toString(), input_code.getText().toString());
                        }
                    }
                });

                recoverDialog.findViewById(R.id.input_code).setVisibility(View.VISIBLE);
            }
            else
            {
                register.setEnabled(true);
                landingUsername.setEnabled(true);
                Toast.makeText(getApplicationContext(), "ERROR CODE "+respuesta.getErrorCode(), Toast.LENGTH_SHORT).show();
                // On failure the dialog is closed and the form re-enabled, so the player starts
                // over from registration.
                if(recoverDialog!=null)recoverDialog.dismiss();
            }
        }
    }

    @SuppressLint("NewApi")
    private void checkRecoveryCode(String user_name, String recovery_code)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard opened for the code input before the check request runs.
        imm.hideSoftInputFromWindow(landingUsername.getWindowToken(), 0);

        (new WebServicesCalls.CheckRecoveryCodeTask(new WeakReference<>(this), new RecoveryCodeObject(user_name,recovery_code))).run();
    }

    /**
     * A valid code stores the recovered user exactly as registration does and goes straight to
     * Lobby, skipping the email step. An invalid code shows a message and leaves recoverDialog
     * open for another attempt.
     */
    @Override
    public void checkRecoveryCodeCallback(Respuesta result) {

        if(result==null)
        {
            register.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Error checking error code. Try again later", Toast.LENGTH_SHORT).show();
        }
        else {

            if(result.getExito()) {

                GsonBuilder gb = new GsonBuilder();
                Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer()).registerTypeAdapter(int.class, new IntTypeAdapter()).registerTypeAdapter(Integer.class, new IntTypeAdapter()).create();
                Usuario usuario = gson.fromJson(result.getData(), Usuario.class);
                UserManagementHelper.setUsuario(usuario);

                Intent intent = new Intent(this, Lobby.class);
                startActivity(intent);
                finish();

            }
            else
            {
                (new DialogHelper(this,"Oups!","Recovery code is invalid")).show();
            }
        }
    }

    /**
     * Closes the inherited HUD dialog if it is showing. On success it replaces the stored user
     * with the returned data. Only an email already in use gets a message; other failures and a
     * null reply are silent.
     */
    @Override
    public void updateUserInfoCallback(Respuesta respuesta) {

        if (mHudDialog != null && mHudDialog.isShowing())
        { mHudDialog.cancel(); }

        if (respuesta!=null)
        {
            if(respuesta.getExito()) {

                GsonBuilder gb = new GsonBuilder();
                Gson gson = gb.registerTypeAdapter(Date.class, new JsonDateDeserializer()).registerTypeAdapter(int.class, new IntTypeAdapter()).registerTypeAdapter(Integer.class, new IntTypeAdapter()).create();
                Usuario usuario = gson.fromJson(respuesta.getData(), Usuario.class);

                UserManagementHelper.setUsuario(usuario);

            }
            else {

                if(respuesta.getErrorCode()== Respuesta.ErrorCodeType.ERROR_CODE_EMAIL_IN_USE)
                {
                    (new DialogHelper(this,"Oups!","Email is being used by another user")).show();
                }
            }
        }

    }

    /**
     * Back always leads to MainActivity and finishes this screen rather than returning to whatever
     * was beneath it.
     */
    public void onBackClick(View v)
    {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Passing null is fine because onBackClick never uses its View argument.
        onBackClick(null);
    }



}
