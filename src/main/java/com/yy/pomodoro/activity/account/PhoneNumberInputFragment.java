/*
 * Provides the shared phone-number entry screen, which subclasses complete through setupTitleBar
 * and submit. onCreateView inflates the layout and wires the country picker, the clear button, the
 * agreement links and the forward button. It also seeds the country code from the login manager,
 * falling back to 86. One TextWatcher on both inputs enables the forward button only while both
 * fields are non-empty, and shows the clear button only while the number has text. Country
 * selection goes out under request code 1001 and returns through onActivityResult, which rewrites
 * both the code field and the country label.
 */
package com.yy.pomodoro.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.callback.BaseCallback;
import com.yy.android.independentlogin.model.BaseResult;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.KeyboardUtils;
import com.yy.pomodoro.util.LocaleUtils;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.activity.ProtocolActivity;
import com.yy.pomodoro.activity.SelectCountryActivity;
import com.yy.pomodoro.widget.TitleBar;

/**
 * Subclasses supply setupTitleBar, which runs during onCreateView before the rest of the form is
 * wired, and submit, which runs from the forward button after the network check.
 */
public abstract class PhoneNumberInputFragment extends BaseFragment {

	protected TextView countryText;
	/**
	 * Set only when the host activity implements VerifySmsPageListener, and cleared in onDetach,
	 * so it can be null and should be read only while attached.
	 */
	protected VerifySmsPageListener listener;
	protected EditText countryCodeInput;
	protected EditText phoneNumberInput;
	protected Button forwardButton;
	private Button deleteButton;

	/**
	 * Shared by the country-code and phone-number fields; only afterTextChanged acts, so every
	 * edit of either field re-evaluates both buttons.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateForwardButton();
			// Clear-button visibility follows only the phone-number field and ignores the country
			// code.
			if (phoneNumberInput.getText().length() > 0)
				deleteButton.setVisibility(View.VISIBLE);
			else
				deleteButton.setVisibility(View.GONE);
		}
	};

	/**
	 * Enabled only when both fields pass EmptyCheck as non-empty; for example, code "+86" with an
	 * empty number leaves the button disabled.
	 */
	protected final void updateForwardButton() {
		boolean countryCodeValid = !EmptyCheck.isEmpty(countryCodeInput
				.getText().toString());
		boolean phoneNumberValid = !EmptyCheck.isEmpty(phoneNumberInput
				.getText().toString());
		if (countryCodeValid && phoneNumberValid) {
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setEnabled(false);
		}
	}

	private TitleBar titleBar;
	protected View protocolLayout;
	protected View serviceLayout;
	private TextView serviceProtocolText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_phone_input,
				container, false);
		titleBar = (TitleBar) contentView.findViewById(R.id.tb_title);
		// The subclass configures the title bar before any listener below is attached.
		setupTitleBar(titleBar);

		countryText = (TextView) contentView.findViewById(R.id.tv_country);
		countryCodeInput = (EditText) contentView
				.findViewById(R.id.et_country_code);
		phoneNumberInput = (EditText) contentView
				.findViewById(R.id.et_phone_number);
		forwardButton = (Button) contentView.findViewById(R.id.btn_forward);
		deleteButton = (Button) contentView.findViewById(R.id.btn_del_input);

		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means there is no network connection
				if (NetworkUtils.getNetworkType(AppModel.INSTANCE.getContext()) == -1)
					ToastUtils.showToastById(AppModel.INSTANCE.getContext(),
							R.string.no_network_tip);
				else {
					// Disabled before submit so a second tap cannot submit twice; any later edit
					// re-enables it through the watcher.
					forwardButton.setEnabled(false);
					getPhoneNumber();
					getCountryCode();
					submit();
				}

			}
		});
		phoneNumberInput.requestFocus();
		countryText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SelectCountryActivity.class);

				// The current label is sent so the picker knows the selection; the result comes
				// back through onActivityResult under the same 1001 request code.
				intent.putExtra("country_name",
						countryText.getText().toString());

				startActivityForResult(intent, 1001);

			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides this button and disables the
				// forward button.
				phoneNumberInput.setText("");
				phoneNumberInput.requestFocus();
				KeyboardUtils.showKeyboard(getActivity(), phoneNumberInput);

			}
		});

		// Attached before the country code is seeded at the end of this method, so seeding already
		// runs the watcher once.
		countryCodeInput.addTextChangedListener(inputWatcher);
		phoneNumberInput.addTextChangedListener(inputWatcher);

		protocolLayout = contentView.findViewById(R.id.ll_protocol);

		serviceLayout = contentView.findViewById(R.id.rl_serive);

		TextView registerProtocolText = (TextView) contentView
				.findViewById(R.id.tv_register_protocol);

		// Rendered from HTML and underlined so it reads as a link.
		registerProtocolText.setText(Html.fromHtml(getString(R.string.protocol)));
		registerProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerProtocolText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ProtocolActivity.class);
				intent.putExtra("TitleKey",
						getString(R.string.login_protocol));
				intent.putExtra("UrlKey",
						"http://app.example/agreement.html");
				startActivity(intent);

			}
		});

		TextView privacyText = (TextView) contentView
				.findViewById(R.id.tv_private_protocol);

		privacyText.setText(Html.fromHtml(getString(R.string.privacy_policy)));
		privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ProtocolActivity.class);
				String privacyPolicy = getString(R.string.privacy_policy);
				// The title is the resource string with its first character and last two removed.
				// For a 10-character string, substring(1, 8) keeps indices 1 to 7, so the string
				// needs at least three characters.
				intent.putExtra("TitleKey",
						privacyPolicy
								.substring(1, privacyPolicy.length() - 2));
				intent.putExtra("UrlKey",
						"http://app.example/agreement-privacy.html");
				startActivity(intent);

			}
		});

		TextView andText = (TextView) contentView.findViewById(R.id.tv_and);
		
		serviceProtocolText = (TextView) contentView
				.findViewById(R.id.tv_service_protocol);

		serviceProtocolText.setText(Html.fromHtml(getString(R.string.service_policy)));
		serviceProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		serviceProtocolText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ProtocolActivity.class);
				String servicePolicy = getString(R.string.service_policy);
				intent.putExtra("TitleKey",
						servicePolicy
								.substring(1, servicePolicy.length() - 2));
				intent.putExtra("UrlKey",
						"http://app.example/agreement-service.html");
				startActivity(intent);

			}
		});
		// Other locales show the privacy and service links joined by the "and" text; the default
		// locale shows only the single agreement link.
		if (LocaleUtils.isOtherLocale()) {
			registerProtocolText.setVisibility(View.GONE);
			privacyText.setVisibility(View.VISIBLE);
			andText.setVisibility(View.VISIBLE);
			serviceProtocolText.setVisibility(View.VISIBLE);
		} else {
			registerProtocolText.setVisibility(View.VISIBLE);
			privacyText.setVisibility(View.GONE);
			andText.setVisibility(View.GONE);
			serviceProtocolText.setVisibility(View.GONE);
		}
		String theCountryCode = AppModel.INSTANCE.getLoginManager().getCountryCode();
		String theCountryName = AppModel.INSTANCE.getLoginManager().getCountryName(theCountryCode);
		// When the stored code maps to no country name, both the login manager and the form fall
		// back to code 86 with the china label.
		if(theCountryName == null || theCountryName.length() <= 0){
			AppModel.INSTANCE.getLoginManager().setCountryCode("86");
			theCountryCode = "86";
			theCountryName = getString(R.string.china);
		}
		
		countryText.setText(theCountryName);
		// Shown with a leading "+", which getCountryCode strips again.
		countryCodeInput.setText("+" + theCountryCode);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected abstract void setupTitleBar(TitleBar titleBar);

	protected abstract void submit();

	/**
	 * Example: input " +86 " trims to "+86" and returns "86"; every "+" is removed, not only a
	 * leading one.
	 */
	public final String getCountryCode() {
		String countryCode = countryCodeInput.getText().toString()
				.trim();
		return countryCode.replace("+", "");
	}

	public final String getPhoneNumber() {
		return phoneNumberInput.getText().toString()
				.trim();
	}

	public final String getCountryName() {
		return countryText.getText().toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the country picker updates the form; a cancelled pick leaves both
		// fields as they were.
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				String countryName = data
						.getStringExtra("country_name");
				// The code is looked up from the returned name, which keeps the label and code
				// paired.
				String countryCode = AppModel.INSTANCE.getLoginManager()
						.getCountryCodeFor(countryName);
				countryCodeInput.setText("+" + countryCode);
				countryText.setText(countryName);
			}
		}
	}

	protected final void requestVerifyCode(final String countryCode,
			final String phoneNumber, int purpose) {

		// Country code and number are joined with no separator, so "86" and "12345" give
		// "8612345".
		LoginManager.INSTANCE.requestSmsCode(countryCode + phoneNumber,
				purpose, new BaseCallback() {

					@Override
					public void onSuc(BaseResult baseResult) {
					}

					@Override
					public void onFail(int errCode, String resultString) {
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof VerifySmsPageListener) {
			listener = (VerifySmsPageListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
