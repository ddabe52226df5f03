/*
 * Builds a settings screen for choosing how the app reaches VK: the VK proxy, Kate Proxy, a
 * user-entered HTTP or SOCKS 5 proxy, or a direct connection. Each switch's listener stores its
 * choice, through Network for the VK proxy and in SOVA.pref for the others. Then refreshUI makes
 * the switches mutually exclusive, and refreshNetwork starts a ProxyReloadThread that rebuilds the
 * network clients and calls check. check fetches a ping file over the default client and compares
 * the body with pingPayload, reporting in the status preference whether the chosen route works.
 */
package vk.sova.mods.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.vk.analytics.Analytics;
import com.vk.core.network.Network;
import com.vk.core.util.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import vk.sova.Log;
import vk.sova.NetworkProxyPreferences;
import vk.sova.R;
import vk.sova.VKAlertDialog;
import vk.sova.ViewUtils;
import vk.sova.fragments.MaterialPreferenceToolbarFragment;
import vk.sova.mods.SOVA;
import vk.sova.mods.ThemeMod;

public class ProxyFragment extends MaterialPreferenceToolbarFragment {

    // Expected body of the ping response
    public static final byte[] pingPayload = {87, 117, 108, 98, 113, 121, 103, 72, 88, 101, 10, 105, 100, 106, 120, 77, 98, 50, 112,
            74, 70, 10, 113, 79, 82, 97, 81, 116, 109, 83, 87, 111, 10, 83, 70, 51, 50, 72, 108, 100, 67, 50, 85, 10,
            100, 77, 86, 104, 85, 112, 69, 69, 98, 116, 10, 76, 119, 66, 78, 74, 117, 98, 109, 86, 113, 10, 106, 48, 51,
            76, 50, 68, 51, 76, 121, 112, 10, 122, 57, 122, 55, 54, 120, 54, 99, 97, 90, 10, 122, 50, 86, 118, 55, 117,
            86, 84, 49, 77, 10, 112, 104, 90, 119, 75, 99, 86, 72, 86, 84, 10};

    @Override
    protected String getTitle() {
        return getString(R.string.external_proxy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is built in code; the keys status, vkproxy, kateProxyPref and customProxyPref
        // set here are the ones refreshUI and check look up with findPreference.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

        Preference p = new Preference(getActivity());
        p.setTitle("Статус");
        p.setKey("status");
        p.setSummary("Проверяем...");
        getPreferenceScreen().addPreference(p);

        final SwitchPreference vkproxy = new SwitchPreference(getActivity());
        vkproxy.setTitle("Прокси VK");
        // The starting state reflects Network's current proxy state, not a stored preference.
        vkproxy.setChecked(Network.getInstance().proxy().isEnable());
        vkproxy.setKey("vkproxy");
        vkproxy.setSummary("Официальный прокси ВКонтакте, работает нестабильно");
        vkproxy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Enabling runs only when the proxy is currently off and the switch is turned on;
                // any other change, including turning it on while it is already enabled, takes the
                // disable branch.
                if(!Network.getInstance().proxy().isEnable() && (boolean)value) {
                    // The user's request is recorded before verification, and the verify callbacks
                    // then settle the real state.
                    Network.getInstance().proxy().enableProxyByUser(true);
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // A progress dialog covers verification, and dismissing it resyncs the
                            // switch to Network's actual state.
                            final ThemeMod.ThemedProgressDialog dlg = new ThemeMod.ThemedProgressDialog(getActivity());
                            dlg.setMessage(SOVA.getString(R.string.loading));
                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    vkproxy.setChecked(Network.getInstance().proxy().isEnable());
                                }
                            });
                            ViewUtils.showDialogSafety(dlg);

                            // verify reports back through these hooks: on success the dialog
                            // closes and the screen and clients are refreshed; on failure the
                            // dialog closes and the sett_no_proxy toast is shown.
                            Network.getInstance().proxy().verify(new NetworkProxyPreferences() {
                                @Override
                                protected void onProxyEnabled() {
                                    super.onProxyEnabled();
                                    ViewUtils.dismissDialogSafety(dlg);
                                    vkproxy.setChecked(Network.getInstance().proxy().isEnable());
                                    refreshUI();
                                    refreshNetwork();
                                }

                                @Override
                                protected void onProxyDisabled() {
                                    super.onProxyDisabled();
                                    ViewUtils.dismissDialogSafety(dlg);
                                    vkproxy.setChecked(Network.getInstance().proxy().isEnable());
                                    ToastUtils.showToast(R.string.sett_no_proxy);
                                }
                            });
                        }
                    };

                    // When the stored proxy list is empty, the database is initialized first and r
                    // runs from its completion callback; otherwise r runs right away.
                    if(Analytics.getInstance().database().getProxies().isEmpty()) {
                        Analytics.getInstance().database().init(new Runnable() {
                            @Override
                            public void run() {
                                r.run();
                            }
                        });
                    } else {
                        r.run();
                    }

                } else {
                    // Disabling clears the user flag and the active proxy, then mirrors the result
                    // in the switches and rebuilds the clients.
                    Network.getInstance().proxy().enableProxyByUser(false);
                    Network.getInstance().disableProxy(false);
                    vkproxy.setChecked(Network.getInstance().proxy().isEnable());
                    refreshUI();
                    refreshNetwork();
                }


                // Returning false stops the preference from toggling itself; the switch is set
                // explicitly from Network's state, either above or in the verify callbacks.
                return false;
            }
        });
        getPreferenceScreen().addPreference(vkproxy);

        final SwitchPreference kateProxy = new SwitchPreference(getActivity());
        kateProxy.setChecked(SOVA.pref.getBoolean("kateProxy", false));
        kateProxy.setKey("kateProxyPref");
        kateProxy.setTitle("Kate Proxy");
        kateProxy.setSummary("Официальный прокси от Kate Mobile");
        kateProxy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                                    @Override
                                                    public boolean onPreferenceChange(Preference preference, Object value) {
                                                        // The flag is saved before refreshNetwork so the
                                                        // rebuilt clients and check see it; returning true
                                                        // lets the switch toggle, and refreshUI then resets
                                                        // all three switches anyway.
                                                        SOVA.pref.edit().putBoolean("kateProxy", (boolean) value).commit();
                                                        refreshNetwork();
                                                        refreshUI();
                                                        return true;
                                                    }
                                                });
                getPreferenceScreen().addPreference(kateProxy);

        final SwitchPreference customProxy = new SwitchPreference(getActivity());
        // Custom proxy settings are stored under vkProxyHost, vkProxyPort and vkSocksProxy, and
        // the customProxy flag turns them on.
        customProxy.setChecked(SOVA.pref.getBoolean("customProxy", false));
        customProxy.setTitle("Свой прокси");
        customProxy.setSummary("Ввод прокси вручную");
        customProxy.setKey("customProxyPref");
        customProxy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                                      @Override
                                                      public boolean onPreferenceChange(Preference preference, Object value) {
                                                          // Turning the custom proxy off needs no input; it
                                                          // only clears the flag.
                                                          if (!(boolean) value) {
                                                              SOVA.pref.edit().putBoolean("customProxy", false).commit();
                                                              refreshUI();
                                                              refreshNetwork();
                                                              return true;
                                                          }

                                                          // The dialog is pre-filled from saved settings; a
                                                          // stored port of -1 means none and shows an empty
                                                          // field.
                                                          View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_proxy_object, null);
                                                          final EditText hostText = v.findViewById(R.id.title);
                                                          hostText.setText(SOVA.pref.getString("vkProxyHost", ""));
                                                          final EditText portText = v.findViewById(R.id.subtitle);
                                                          int port = SOVA.pref.getInt("vkProxyPort", -1);
                                                          portText.setText(port != -1 ? String.valueOf(port) : "");

                            final Spinner spinner = v.findViewById(R.id.spinner);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_actionbar_title);
                            // Spinner position 0 is HTTP and 1 is SOCKS 5, matching the
                            // vkSocksProxy boolean that is read and written here.
                            adapter.addAll("HTTP", "SOCKS 5");
                            adapter.notifyDataSetChanged();
                            spinner.setAdapter(adapter);
                            spinner.setSelection(SOVA.pref.getBoolean("vkSocksProxy", false) ? 1 : 0);

                            new VKAlertDialog.Builder(getActivity())
                                    .setTitle("Свой прокси")
                                    .setView(v)
                                    .setNegativeButton("Отмена", null)
                                    .setPositiveButton("Применить", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // All four values are saved in one apply, and only
                                            // after the port parses; a non-numeric or empty port
                                            // shows a toast and nothing is saved.
                                            try {
                                                SOVA.pref.edit()
                                                        .putString("vkProxyHost", hostText.getText().toString())
                                                        .putInt("vkProxyPort", Integer.parseInt(portText.getText().toString()))
                                                        .putBoolean("vkSocksProxy", spinner.getSelectedItemPosition() == 1)
                                                        .putBoolean("customProxy", true)
                                                        .apply();
                                                refreshNetwork();
                                                refreshUI();
                                            } catch (NumberFormatException ignored) {
                                                ToastUtils.showToast("Неправильный порт!");
                                            }
                                        }
                                    })
                                    .create()
                                    .show();
                            // Returning false keeps the switch off until Apply succeeds, after
                            // which refreshUI sets it from the saved flags.
                            return false;
                        }
                    });
        getPreferenceScreen().addPreference(customProxy);

        // refreshUI sets the starting switch states, and then check fills in the status line.
        refreshUI();
        check();
    }

    /**
     * Resets all three switches to enabled and unchecked, then checks the active one and disables
     * the other two. Precedence follows code order: VK proxy, then Kate, then custom. For example,
     * with both kateProxy and customProxy saved as true, Kate shows checked and custom is
     * disabled.
     */
    private void refreshUI(){
        SwitchPreference kateProxy = (SwitchPreference) findPreference("kateProxyPref");
        SwitchPreference customProxy = (SwitchPreference) findPreference("customProxyPref");
        SwitchPreference vkProxy = (SwitchPreference) findPreference("vkproxy");
        kateProxy.setEnabled(true);
        kateProxy.setChecked(false);
        customProxy.setEnabled(true);
        customProxy.setChecked(false);
        vkProxy.setEnabled(true);
        vkProxy.setChecked(false);
        if(Network.getInstance().proxy().isEnable()){
            kateProxy.setEnabled(false);
            customProxy.setEnabled(false);
            vkProxy.setChecked(true);
        } else if(SOVA.pref.getBoolean("kateProxy", false)){
            vkProxy.setEnabled(false);
            customProxy.setEnabled(false);
            kateProxy.setChecked(true);
        } else if(SOVA.pref.getBoolean("customProxy", false)){
            kateProxy.setEnabled(false);
            vkProxy.setEnabled(false);
            customProxy.setChecked(true);
        }
    }

    /**
     * Compares byte by byte; arrays of different lengths are unequal without scanning.
     */
    private boolean arrayEquals(byte[] a, byte[] b){
        if (a.length == b.length) {
            for (int i = 0; i < a.length; i++) {
                if (a[i]!=b[i]) return false;
            }
            return true;
        }
        return false;
    }


    /**
     * ProxyReloadThread calls this from a background thread, so every summary update here is
     * posted through ViewUtils.runOnUiThread.
     */
    final void check(){
        Log.d("sova", "Checking proxy...");
        final Preference p = findPreference("status");
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                p.setSummary("Проверяем...");
            }
        });
        String name = null;
        // The mode is chosen with the same precedence as refreshUI. The VK proxy case sets its
        // status without any request; the other cases set check or direct, and each sends a ping
        // request.
        boolean direct = false, check = false;
        if(Network.getInstance().proxy().isEnable()){
            ViewUtils.runOnUiThread(new StatusRunnable(p, "Прокси VK активен"));
        } else if(SOVA.pref.getBoolean("kateProxy", false)){
            check = true;
            name = "Kate Mobile";
        } else if(SOVA.pref.getBoolean("customProxy", false)){
            check = true;
            name = "Кастомный";
        } else {
            direct = true;
        }

        if(check){
            final String finalName = name;
            // The request uses Network's default client, so it goes through whatever proxy that
            // client was built with.
            Network.getDefaultClient().newCall(new Request.Builder().url("https://vk.com/ping.txt").build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("sova", "Proxy "+ finalName +" isn't working", e);
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            p.setSummary(finalName +" прокси не работает ;(");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s;
                    // A reply counts as working only if its body matches pingPayload exactly; any
                    // other body is reported as a wrong answer from the named proxy.
                    if(arrayEquals(response.body().bytes(), pingPayload))
                        s = finalName +" прокси подключён";
                    else s = "Неправильный ответ от " + finalName + " ;(";
                    final String fs = s;
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            p.setSummary(fs);
                        }
                    });
                }
            });
        } else if(direct) {
            Network.getDefaultClient().newCall(new Request.Builder().url("https://vk.com/ping.txt").build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // In direct mode, a failed ping, or one with a mismatched body, is reported as
                    // VK being blocked.
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            p.setSummary("У вас заблокирован VK, похоже, нужен прокси");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] body = response.body().bytes();
                    String s;
                    if (arrayEquals(body, pingPayload))
                        s = "VK не заблокирован, прокси не требуется";
                    else s = "Неправильный ответ от VK, похоже, нужен прокси";
                    final String fs = s;
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            p.setSummary(fs);
                        }
                    });
                }
            });
        }
    }

    /**
     * The clients are rebuilt on a background thread, and check runs when that finishes, so the
     * status reflects the new clients.
     */
    private void refreshNetwork(){
        new ProxyReloadThread(this).start();
    }
}
