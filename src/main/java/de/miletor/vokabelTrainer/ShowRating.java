/*
 * Shows and records a star rating for one card, using either the web service or the local database
 * depending on the accessStatus extra. onCreate loads the current average and the user's own
 * rating, and enables input only for a user id above zero. Each change goes back to the same
 * store. Online, the server reply is checked for refusal texts before the average is reloaded.
 * Locally, the rating is written under the user id, or under guest with id 0, and then both values
 * are reloaded.
 */
package de.miletor.vokabelTrainer;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.RatingBar;
import android.widget.TextView;

import de.miletor.vokabelTrainer.database.DatabaseAdapter;
import de.miletor.vokabelTrainer.graphic.BaseActivity;
import de.miletor.vokabelTrainer.objects.Rating;
import de.miletor.vokabelTrainer.rest.ExceptionHandler;
import de.miletor.vokabelTrainer.rest.WebServiceHandler;

public class ShowRating extends BaseActivity {

	/** The database adapter */
	DatabaseAdapter dbA;

	/** The web service handler */
	WebServiceHandler wsHandler;

	/** The rating bar */
	RatingBar ratingBar;

	/** The card id */
	int cardId;

	/** The access status */
	int accessStatus;

	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_rating);

		((TextView) findViewById(R.id.lblTopBar)).setText(R.string.rating);

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		Bundle extras = getIntent().getExtras();
		// A missing key yields 0 here, which sends the screen down the local database branch.
		cardId = extras.getInt("cardId");
		accessStatus = extras.getInt("accessStatus");

		if (accessStatus == 2) {
			wsHandler = new WebServiceHandler();

			// Authenticates from the stored login only when online but without a session, so the
			// fetch below can run with a session.
			if (VokabelTrainerActivity.isOnline()
					&& !VokabelTrainerActivity.isSessionActive()) {
				wsHandler.authenticateUser(getSharedPreferences("UserLogin", MODE_PRIVATE)
						.getString("username", ""),
						getSharedPreferences("UserLogin", MODE_PRIVATE).getString(
								"password", ""),
						getSharedPreferences("UserLogin", MODE_PRIVATE).getString(
								"screenDimension", ""));
			}

			getRatingOnline(false);
		} else {

			dbA = new DatabaseAdapter(this);

			getRatingLocal();
		}

		if (VokabelTrainerActivity.getUserId() > 0) {
			ratingBar.setIsIndicator(false);
		}

		// The listener is attached after the initial load, so the setRating calls made while
		// loading do not submit a rating.
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						if (accessStatus == 2) {
							// The float rating is rounded to whole stars, so 3.5 becomes 4.
							String s = wsHandler.addRatingForCard(cardId,
									Math.round(rating));

							if (s.contains("OWN CARD") || s.contains("NO PERMISSION")) {
								if (s.contains("OWN CARD")) {
									Dialog d = ExceptionHandler
											.createGenericDialog(
													ShowRating.this,
													getResources()
															.getString(
																	R.string.errorMessage),
													getResources()
															.getString(
																	R.string.rating42ownCard));

									d.show();
								} else if (s.contains("NO PERMISSION")) {
									Dialog d = ExceptionHandler
											.createGenericDialog(
													ShowRating.this,
													getResources()
															.getString(
																	R.string.errorMessage),
													getResources()
															.getString(
																	R.string.ratingNoPermission));

									d.show();
								}
							} else {
								// Passing true refreshes only the average label and leaves the bar
								// at the value the user just chose.
								getRatingOnline(true);
							}

						} else {
							dbA.open();

							int uId = VokabelTrainerActivity.getUserId();
							String author = getSharedPreferences("UserLogin", MODE_PRIVATE)
									.getString("username", "");
							// Users without a positive id are stored as id 0 under the localized
							// guest name.
							if (uId <= 0) {
								uId = 0;
								author = getResources().getString(
										R.string.guest);
							}

							dbA.addRatingToCard(cardId, Math.round(rating),
									uId, author);
							dbA.close();

							getRatingLocal();
						}

					}
				});

	}

	/**
	 * Gets the rating online.
	 * 
	 * @param isUpdate
	 *            whether only the average rating is refreshed
	 */
	private void getRatingOnline(boolean isUpdate) {
		// Starts from an all-zero rating, so without a session the screen shows 0.
		Rating rating = new Rating(0, 0, 0);

		if (VokabelTrainerActivity.isSessionActive()) {
			rating = wsHandler.getRatingForCard(cardId);
		}

		Log.i("Get Rating", rating.getRating() + " | " + rating.getURating());

		// Only one dialog is shown, and a timeout takes precedence over the update notice.
		if (VokabelTrainerActivity.isTimeout()) {
			Dialog timeout = ExceptionHandler.createDialogById(this, 1);
			timeout.show();
		}

		else if (VokabelTrainerActivity.isUpdate()) {
			Dialog dialog = ExceptionHandler.createDialogById(this, 6);
			dialog.show();
		}

		// A negative average from the server is displayed as 0.
		if (rating.getRating() < 0) {
			((TextView) findViewById(R.id.lblAverageRating)).setText("0");
		} else {
			((TextView) findViewById(R.id.lblAverageRating)).setText(""
					+ rating.getRating());
		}

		if (!isUpdate) {
			ratingBar.setRating(rating.getURating());

			// Users without a positive id always see an empty bar, overriding the returned own
			// rating.
			if (VokabelTrainerActivity.getUserId() <= 0) {
				ratingBar.setRating(0);
			}
		}

	}

	/**
	 * Gets the rating local.
	 */
	private void getRatingLocal() {
		dbA.open();

		int uId = VokabelTrainerActivity.getUserId();
		if (uId <= 0) {
			uId = 0;
		}
		// The own rating is looked up by user id, with non-positive ids mapped to 0 as when
		// saving.
		Rating rating = dbA.getRatingByAuthorForCard(cardId, uId);

		((TextView) findViewById(R.id.lblAverageRating)).setText(""
				+ dbA.getOverallRatingForCard(cardId));

		ratingBar.setRating(rating.getURating());

		dbA.close();
	}

}
