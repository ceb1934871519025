package com.bellavia.weibocall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

/**
 * Shows and changes the server addresses, each as "host:port": app server, chat server, call
 * manager and UCM server.
 */
public class ServerConfigActivity extends QzBaseActivity {

	EditText weibocallUrlText;
	EditText chatUrlText;
	EditText cmUrlText;
	EditText ucmUrlText;
	Button submitBtn;
	UCPhoneApp application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_address_layout);
		application = (UCPhoneApp) getApplication();

		weibocallUrlText = (EditText) findViewById(R.id.input_weibocall_url);
		chatUrlText = (EditText) findViewById(R.id.input_chat_url);
		cmUrlText = (EditText) findViewById(R.id.input_cm_url);
		ucmUrlText = (EditText) findViewById(R.id.input_ucm_url);
		submitBtn = (Button) findViewById(R.id.submit_button);

		weibocallUrlText.setText(ServerConfig.getAppServerAddrUrl(this) + ":" + ServerConfig.getAppServerAddrPort(this));
		chatUrlText.setText(ServerConfig.getChatServerAddr(this) + ":" + ServerConfig.getChatServerPort(this));
		cmUrlText.setText(ServerConfig.getCallManagerAddr(this) + ":" + ServerConfig.getCallManagerPort(this));
		ucmUrlText.setText(ServerConfig.getUcmServerAddrUrl(this) + ":" + ServerConfig.getUcmServerAddrPort(this));

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String[] app = splitAddress(weibocallUrlText.getText().toString());
		String[] chat = splitAddress(chatUrlText.getText().toString());
		String[] cm = splitAddress(cmUrlText.getText().toString());
		String[] ucm = splitAddress(ucmUrlText.getText().toString());
		if (app == null || chat == null || cm == null || ucm == null) {
			Toast.makeText(this, getResources().getString(R.string.serverconfig_error), Toast.LENGTH_SHORT).show();
			return;
		}
		ServerConfig.save(this, app[0], Integer.parseInt(app[1]), chat[0], Integer.parseInt(chat[1]),
				cm[0], Integer.parseInt(cm[1]), ucm[0], Integer.parseInt(ucm[1]));
		application.getHttpMgr().changeServerConfig();
		application.getCallMgr().changeServerConfig();
		finish();
	}

	/**
	 * "host:port" to {host, port}; null unless the host is non-empty without blanks and the port
	 * is 1-65535.
	 */
	private static String[] splitAddress(String address) {
		address = address.trim();
		int index = address.lastIndexOf(':');
		if (index <= 0) {
			return null;
		}
		String host = address.substring(0, index);
		String port = address.substring(index + 1);
		if (host.contains(" ") || !port.matches("[0-9]{1,5}")) {
			return null;
		}
		int portNumber = Integer.parseInt(port);
		if (portNumber < 1 || portNumber > 65535) {
			return null;
		}
		return new String[] { host, port };
	}
}
