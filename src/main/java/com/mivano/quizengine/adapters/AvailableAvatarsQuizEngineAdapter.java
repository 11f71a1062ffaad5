/*
 * Fills one row per avatar and lets the user pick one as their profile avatar. Each row shows the
 * name with the minimum rank and loads either the Facebook image by URL or a bundled drawable.
 * Tapping a row checks the current user's rating against that minimum, then sends the updated user
 * through UpdateUserInfo while a progress HUD is shown. The reply comes back through
 * updateUserInfoCallback, which closes the HUD, stores the returned user and tells the
 * OnAvatarListener. The ProgressHUD field is the state shared between the request and its
 * callback.
 */
package com.mivano.quizengine.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivano.multiplayer.usermanagement.ImageLoader;
import com.mivano.multiplayer.usermanagement.OnAvatarListener;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.IntTypeAdapter;
import com.mivano.multiplayer.webservices.JsonDateDeserializer;
import com.mivano.multiplayer.webservices.WebServiceInterfaceUserManagement;
import com.mivano.multiplayer.webservices.WebServicesCalls.UpdateUserInfo;
import com.mivano.multiplayer.webservices.objects.Respuesta;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.R;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;

public class AvailableAvatarsQuizEngineAdapter extends ArrayAdapter<AvailableAvatar> implements Filterable, WebServiceInterfaceUserManagement {

	Context context;
	ArrayList<AvailableAvatar> data;
	ImageLoader imgLoader;
	OnAvatarListener mOnAvatarListener;

	public AvailableAvatarsQuizEngineAdapter(Context context, ArrayList<AvailableAvatar> data, OnAvatarListener onAvatarListener) {
		super(context, R.layout.activity_multi_choose_profile_pic_item, data);
		this.context = context;
		this.data = data;
		imgLoader = new ImageLoader(context);
		mOnAvatarListener = onAvatarListener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the data item for this position
		final AvailableAvatar availableAvatar = getItem(position);

		// Check if an existing view is being reused, otherwise inflate the view
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// A recycled view keeps its old image and click listener, so both are set again below for
		// every position.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.activity_multi_choose_profile_pic_item, null);

		// Lookup view for data population
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_image);
		final TextView minRankTextView = (TextView) convertView.findViewById(R.id.avatar_text);

		// Name and rank are joined with no separator; for example, name Cat with min rank 5 shows
		// Cat5.
		minRankTextView.setText(availableAvatar.mName + availableAvatar.mMinRank);

		//HAGO EL IF TAMBIEN AQUI POR SI YA SE CARGARON LOS AVATARES ANTERIORMENTE
		//AListView RECICLA LAS VIEW'
		if (availableAvatar.getIsFacebook()) {
			// Permites la actualizacion del imageview al cargarse la url en el backgground
			// gracias al uso de la interfaz que daos por parametro
			imgLoader.DisplayImage(availableAvatar.getUrl(), R.drawable.default_avatar, avatar);			
		}
		//SI NO ES DE FACEBOOK, LO BUSCAMOS COMO DRAWABLE
		else
			avatar.setImageResource(availableAvatar.getDrawableId());

		minRankTextView.setText(availableAvatar.mName + availableAvatar.mMinRank);


		// Reads the item again by position at click time; for a Facebook avatar the saved profile
		// image is cleared before the change is requested.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//SI ES DE FACEBOOK, SE BORRA LA IMAGEN DE PERFIL GUARDADA
				if (getItem(position).getIsFacebook())
					UserManagementHelper.setProfileImageSaved("");
					

				changeAvatarToCurrent(getItem(position));
			}
		});

		// Return the completed view to render on screen
		return convertView;
	}

	ProgressHUD dialog;

	@SuppressLint("NewApi")
	public void changeAvatarToCurrent(final AvailableAvatar availableAvatar) {

		//COMPROBAR QUE TIENE EL RANKING NECESARIO
		int numero =  availableAvatar.getMinRank();
		// A rating below the minimum blocks the change; for example, rating 12 against min rank 20
		// shows "You need at least 20 rank". A Facebook avatar has min rank 0, so it passes
		// whenever the rating is not negative.
		if (UserManagementHelper.getCurrentUser().getRating() < numero) {

			// This local Dialog shadows the ProgressHUD field, so updateUserInfoCallback never
			// touches it; only its Ok button closes it.
			final Dialog dialog = new Dialog(context, R.style.BlackDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.question_activity_resolve_dialog);

			CustomFontTextView dialogTitle = (CustomFontTextView) dialog
					.findViewById(R.id.resolve_title);
			dialogTitle.setText("Not possible");

			dialogTitle = (CustomFontTextView) dialog.findViewById(R.id.resolve_subtitle);
			dialogTitle.setText("You need at least "+numero+" rank to use this avatar");

			QuizEngineButton cancelButton = (QuizEngineButton) dialog
					.findViewById(R.id.resolve_cancel_button);

			cancelButton.setText("Ok");
			cancelButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					dialog.dismiss();
				}
			});           

			QuizEngineButton acceptButton = (QuizEngineButton) dialog
					.findViewById(R.id.resolve_accept_button);

			// Hiding the accept button leaves Ok as the only choice in the reused layout.
			acceptButton.setVisibility(View.GONE);

			dialog.show();

		}
		else{
			//ACTUALIZAR POR SERVICIOS WEB
			Usuario temp = UserManagementHelper.getCurrentUser();
			
			// The avatar value is the URL for a Facebook avatar and the name for a bundled one.
			if (availableAvatar.getIsFacebook()) 
				temp.setAvatar(availableAvatar.getUrl());
			else
				temp.setAvatar(availableAvatar.getName());

			// Passes this adapter as the WebServiceInterfaceUserManagement callback, so the reply
			// arrives in updateUserInfoCallback.
			final UpdateUserInfo update = new UpdateUserInfo(this, null, temp);
			update.run();

			// Cancelling the HUD also cancels the update unless it is already cancelled.
			dialog = ProgressHUD.show(context, "Saving new avatar", true,true, new OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					if (update != null && !update.isCancelled()) {
						update.cancel(true);
					}
				}
			});			

		}
	}

	@Override
	public void updateUserInfoCallback(Respuesta respuesta) {
		if (dialog != null)
		{
			dialog.cancel();
		}
		
		// A null reply, or one without success, only closes the HUD and leaves the stored user
		// unchanged.
		if(respuesta != null && respuesta.getExito()){			

			final GsonBuilder gb = new GsonBuilder();
			// Date, int and Integer adapters are registered before parsing the returned user JSON.
			final Gson gson = gb
					.registerTypeAdapter(Date.class,
							new JsonDateDeserializer())
							.registerTypeAdapter(int.class, new IntTypeAdapter())
							.registerTypeAdapter(Integer.class, new IntTypeAdapter()).create();
			

			//CONVERTIMOS JSON A USUARIO
			Usuario usuario = gson.fromJson(respuesta.getData(),Usuario.class);

			//
			//APLICAR CAMBIOS
			//			
			usuario.setAvatarSaved(false);
			
			// The parsed user, marked as avatar not saved, replaces the current one before
			// onAvatarChanged runs, so the listener sees the new data.
			UserManagementHelper.setUsuario(usuario);
			Toast.makeText(context, "Information updated", Toast.LENGTH_SHORT).show();
			
			mOnAvatarListener.onAvatarChanged();
		}
	}
}
