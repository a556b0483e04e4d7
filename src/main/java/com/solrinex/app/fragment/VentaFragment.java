/*
 * Runs a sales-entry screen where a number, lottery abbreviations and an amount are typed through
 * a custom keyboard and turned into plays (Jugada) held by the static Jugadas store and shown in a
 * ListView. addJugada() validates the three fields and picks a play code from the first lottery's
 * kind and the number's shape. When a kind is ambiguous, it opens a chooser whose click handler
 * records the answer in a flag and calls addJugada() again; resetJugadas() clears those flags
 * after each add. Several fields are static so that static updateTotal, reload, reloadFromCopy and
 * reloadFromCombinar can reach the current screen, and these need onViewCreated and
 * onCreateOptionsMenu to have run first, since they use mAct, add_total, adaptador and Main.menu.
 * Toolbar items hand printing, sharing, uploading, combining and recharges to helper classes.
 */
package com.solrinex.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Modal;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.recargas.RecargaMaster;
import com.solrinex.app.helper.venta.Jugadas;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.helper.venta.VenderKeyboard;
import com.solrinex.app.helper.venta.VentaTicket;
import com.solrinex.app.helper.venta.VentaUtils;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.model.venta.Jugada;
import com.solrinex.app.model.venta.Loteria;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.StringUtils;
import com.solrinex.app.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VentaFragment extends Fragment {

    /**
     * Static so reload() can refresh the list from a static context; created in onViewCreated,
     * which must run before reload().
     */
    public static JugadaAdapter adaptador;
    /**
     * Built in onViewCreated, which passes this fragment as its last constructor argument.
     */
    public static VenderKeyboard mCustomKeyboard;

    public static Activity mAct;

    public static JSONObject last_ticket;
    /**
     * Set only by the long-press dialog on add_loteria; the field is shown in bold while this is
     * true.
     */
    public static boolean fijo_loteria = false;
    /**
     * Set by the long-press dialog on add_valor; while true, resetJugadas keeps the amount so the
     * next play reuses it.
     */
    public static boolean fijo_valor = false;

    public EditText add_numero;
    public EditText add_loteria;
    public EditText add_valor;
    /**
     * Static because the static updateTotal writes the running total here.
     */
    public static TextView add_total;

    /**
     * Root view inflated in onCreateView; onViewCreated looks up every child view through it.
     */
    public static LinearLayout layout_2;
    public ListView lista;

    /**
     * Replaced with a new value from Utils.getTicketUUID() in onViewCreated and again in reload().
     */
    public static String ticket_uuid;

    /**
     * True from updateJugada until the next completed addJugada; while true, addJugada rewrites
     * jugadaUpdate in place instead of creating a play.
     */
    public Boolean isJugadaUpdate = false;
    public Jugada jugadaUpdate;

    /**
     * Copied from SettingsFragment.getJugadasPaleOp() each time a two-lottery palé is added: 3
     * forces s-palé, 2 forces palé, and 1 asks once and remembers the answer in typePaledDefined.
     */
    public int config_jugada_pale_op = 0;

    /**
     * 0 means no answer yet, 1 palé, 2 s-palé. It is written only in the setting-1 chooser and by
     * updateJugada, and resetJugadas leaves it alone, so the answer carries over to later palés.
     */
    public int typePaledDefined = 0;

    /**
     * Answer for the palé now being added; cleared by resetJugadas and when the play code is
     * rejected.
     */
    public boolean isSPaleDefined = false;
    public boolean isSPale = false;

    /**
     * When the Cash 3 chooser picks box, both straight flags stay false and the code falls through
     * to "CB".
     */
    public boolean isCash3Defined = false;
    public boolean isCash3Straight = false;
    public boolean isCash3StraightComplete = false;

    /**
     * fromBackOP holds the chooser's index, 0 to 3, which addJugada maps to "3F", "3B", "4F" and
     * "4B" in that order.
     */
    public boolean isFromBackDefined = false;
    public int fromBackOP = 0;

    public boolean isPlay4Defined = false;
    public boolean isPlay4Straight = false;
    public boolean isPlay4StraightComplete = false;

    /**
     * isMariage true gives "MA"; false, the second chooser item, gives "L4".
     */
    public boolean isMariageDefined = false;
    public boolean isMariage = false;

    /**
     * Guard so repeated focus events open only one lottery dialog; it is cleared on dismiss or
     * when no lottery is open.
     */
    public boolean isOpenModalElegirLoteria = false;
    public boolean hasLoteriaFocus = false;

    /**
     * Inflates without attaching to container and keeps the root in static layout_2.
     * setHasOptionsMenu makes the host call onCreateOptionsMenu, which the static menu helpers
     * need.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = (LinearLayout) inflater.inflate(R.layout.fragment_vender, container, false);
        setHasOptionsMenu(true);
        return layout_2;
    }

    /**
     * Shows a multi-choice dialog of open lotteries, ticks those whose abbreviations are already
     * typed in add_loteria, and writes the picked abbreviations back into the field, joined by
     * spaces.
     */
    public void openModalElegirLoteria() {

        Log.i("VentaFragment.openModalElegirLoteria(): isOpenModalElegirLoteria" + isOpenModalElegirLoteria);

        // A second call while the dialog is up returns here, so focus and touch events arriving
        // together open only one dialog.
        if (isOpenModalElegirLoteria) {
            return;
        }
        isOpenModalElegirLoteria = true;


        final List<Loteria> loterias = Loterias.getListOpen();

        final ArrayList<String> loterias_string = new ArrayList<>();
        final ArrayList<String> loterias_abreviados = new ArrayList<>();

        // The two lists are filled in the same step, so a dialog index i points at
        // loterias_abreviados.get(i) for the same lottery.
        for (Loteria loteria : loterias) {
            if (loteria.isOpen()) {
                loterias_string.add(loteria.getNombre());
                loterias_abreviados.add(loteria.getAbreviado());
            }
        }

        // No open lottery: the guard is cleared before returning, so a later focus can try again.
        if (loterias_string.size() == 0) {
            Notify.error(Co.get(R.string.loterias_cerradas_title), Co.get(R.string.loterias_cerradas_text));

            isOpenModalElegirLoteria = false;
            return;
        }

        Integer[] loteriasPreseleccionadasArr = null;

        // pregniza si en el add_loteria tengo letras, y si tengo me fijo cual es el indice..
        if (!(add_loteria.getText().toString().isEmpty())) {

            // Text of only spaces splits to an empty array, so the length check leaves the
            // preselection null. An abbreviation missing from the open list is skipped.
            String[] abreviados = add_loteria.getText().toString().split(" "); // ["ny", "cl"]
            if (abreviados.length > 0) {
                List<Integer> indices = new ArrayList<>();
                for (int i = 0; i < abreviados.length; i++) {
                    // Worked case: with open abbreviations ["A", "B"] and field text "B A",
                    // indices become [1, 0] and both items start ticked.
                    int idx = loterias_abreviados.indexOf(abreviados[i]);
                    if (idx >= 0) {
                        indices.add(idx);
                    }
                }
                loteriasPreseleccionadasArr = indices.toArray(new Integer[0]);
            }
        }


        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .items(loterias_string)
                .itemsCallbackMultiChoice(loteriasPreseleccionadasArr, new MaterialDialog.ListCallbackMultiChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {

                        // With nothing ticked, the method returns before touching add_loteria, so
                        // the field keeps its old text.
                        if (which.length < 1) {
                            return false;
                        }

                        List<String> codigos_loterias = new ArrayList<String>();

                        // The loop breaks right after adding the item at i == 3, so at most four
                        // abbreviations are kept; ticking six keeps the first four in the order
                        // given by which.
                        for (int i = 0; i < which.length; i++) {
                            codigos_loterias.add(loterias_abreviados.get(which[i]));
                            if (i == 3) {
                                break;
                            }
                        }

                        // Joined with a single space, the same separator the preselection split("
                        // ") above expects on the next open.
                        String codStr = StringUtils.join(codigos_loterias, " ");

                        add_loteria.setText(codStr);

                        return true;
                    }

                })
                .positiveText(R.string.str_acceptar)
                .negativeText(R.string.str_cancel)
                .positiveColor(Theme.getColor())
                .negativeColor(Theme.getColor())
                .build();


        // Runs however the dialog closes, whether by accept, cancel or back, moving focus to the
        // amount field and letting the dialog be opened again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                add_valor.requestFocus();
                isOpenModalElegirLoteria = false;
            }
        });


        dialog.show();



    }

    /**
     * If lotteries are already typed and focus did not come from a touch, focus skips ahead to
     * add_valor. A touch always opens the dialog, so the selection can be changed even when the
     * field is filled.
     */
    public void onLoteriaHasFocus(boolean isTouch) {

        Log.i("VentaFragment.onLoteriaHasFocus() isTouch:" + isTouch);

                    hasLoteriaFocus = true;

                    if (!add_loteria.getText().toString().isEmpty() && !isTouch) {
                        add_valor.requestFocus();
                    } else {
                        openModalElegirLoteria();
                    }

                    // Handler() binds to the calling thread's Looper, so this needs a Looper
                    // thread; the flag drops back to false 500 ms later.
                    new Handler().postDelayed(new Runnable() {@Override
                    public void run() {
                        hasLoteriaFocus = false;
                    }
                    }, 500);

    }

    /**
     * Caches the activity in static mAct for the static helpers and the adapter. Fields are looked
     * up before the keyboard registers them and before the adapter is created.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAct = getActivity();

        mAct.setTitle(Co.get(R.string.str_vender));

        App.setCurrentPage("vender");

        Theme.checkTheme();
        // Called before the adapter is attached, so the first layout of the list reflects Jugadas
        // after this call.
        Jugadas.reset();

        add_numero = (EditText) layout_2.findViewById(R.id.add_numero);
        add_loteria = (EditText) layout_2.findViewById(R.id.add_loteria);
        add_valor = (EditText) layout_2.findViewById(R.id.add_valor);
        add_total = (TextView) layout_2.findViewById(R.id.add_total);

        add_numero.requestFocus();


        // Long press asks whether to fix the lottery; returning false leaves the long click
        // unconsumed.
        add_loteria.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(mAct)
                        .setMessage(Co.get(R.string.ticket_fijar_loter))
                        .setPositiveButton(Co.get(R.string.str_yes), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                                fijo_loteria = true;
                                add_loteria.setTypeface(null, Typeface.BOLD);
                            }
                        })
                        .setNegativeButton(Co.get(R.string.str_no), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                                fijo_loteria = false;
                                add_loteria.setTypeface(null, Typeface.NORMAL);
                            }
                        })
                        .show();
                return false;
            }
        });

        // Same fix prompt for the amount; unlike the lottery flag, fijo_valor is read later in
        // resetJugadas.
        add_valor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(mAct)
                        .setMessage(Co.get(R.string.ticket_fijar_monto))
                        .setPositiveButton(Co.get(R.string.str_yes), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                                fijo_valor = true;
                                add_valor.setTypeface(null, Typeface.BOLD);
                            }
                        })
                        .setNegativeButton(Co.get(R.string.str_no), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                                fijo_valor = false;
                                add_valor.setTypeface(null, Typeface.NORMAL);
                            }
                        })
                        .show();
                return false;
            }
        });

        // Created only after the three EditTexts are found, since each is passed to
        // registerEditText.
        mCustomKeyboard = new VenderKeyboard((mAct), R.id.keyboardview, R.xml.hexkbd2, this);
        mCustomKeyboard.registerEditText(add_numero);
        mCustomKeyboard.registerEditText(add_loteria);
        mCustomKeyboard.registerEditText(add_valor);

        adaptador = new JugadaAdapter();

        lista = (ListView) layout_2.findViewById(R.id.jugadas_list);

        // Tapping a row offers edit or delete for that position; position is final so the dialog
        // callback can use it after this method returns.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView av, View view, final int position, long l) {

                CharSequence[] colors = {Co.get(R.string.str_edit), Co.get(R.string.str_delete)};

                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);

                // Option 0 and 1 follow the order of the items array: edit first, delete second.
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int option) {
                        if (option == 0) {
                            updateJugada(position);
                        } else if (option == 1) {
                            deleteJugada(position);
                        }
                    }
                });
                builder.show();

            }
        });


        lista.setAdapter(adaptador);

        ticket_uuid = Utils.getTicketUUID();
    }

    /**
     * Removes the play, refreshes the list, then recomputes the total and the combine icon's
     * visibility.
     */
    public void deleteJugada(int position) {
        Jugadas.remove(position);
        adaptador.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * Loads the play into the input fields with the cursor at the end of the number. The next
     * addJugada() then rewrites this same Jugada instead of adding a new one.
     */
    public void updateJugada(int position) {

        Jugada jugada = Jugadas.get(position);

        add_numero.setText(jugada.getNumero());
        add_numero.setSelection(add_numero.getText().length());
        add_valor.setText(jugada.getValor());
        add_loteria.setText(jugada.getLoteriasAbreviado());

        isJugadaUpdate = true;
        jugadaUpdate = jugada;


        // Al editar un palé, el tipo (pale / s-pale) se vuelve a preguntar
        if (VentaUtils.isPale(jugada.getNumero())) {
            // Only when the stored lottery string is two characters long is typePaledDefined reset
            // to 0, so with setting 1 the palé chooser shows again for this edit.
            if (jugada.getLoteria().length() == 2) {
                typePaledDefined = 0;
            }
        }

    }

    /**
     * Dots are stripped from the number for validation and code selection, but a new play stores
     * numero_org with its dots, while an edited play stores the stripped form. Checks run in order
     * lottery, closing time, number, amount, and the first failure returns; only the closing check
     * returns without an error here.
     */
    public void addJugada() {

        String numero_org = add_numero.getText().toString();
        String numero = numero_org.replace(".", "");
        String loteria = add_loteria.getText().toString();
        String valor = add_valor.getText().toString();
        String jugstr = "";


        if (!VentaUtils.validarLoteriaByAbreviado(loteria)) {
            Notify.error(Co.get(R.string.ticket_invalid_loteria));
            return;
        }

        if (!VentaUtils.validarLoteriaCierreByAbreviado(loteria)) {
            return;
        }

        // Only the first lottery decides the branch below, so for input "A B" the kind of A picks
        // the play code.
        Loteria loteria_model = Loterias.getFirstFromAbreviados(loteria);

        if (!VentaUtils.validarNumero(numero, loteria)) {
            Notify.error(Co.get(R.string.ticket_invalid_numero));
            add_numero.requestFocus();
            return;
        }

        if (!VentaUtils.validarValor(valor)) {
            Notify.error(Co.get(R.string.ticket_invalid_valor));
            add_valor.requestFocus();
            return;
        }


        if (loteria_model.isAmericana() || loteria_model.isCash3() || loteria_model.isPlay4()) {

            // From-back is tested before Cash 3 and Play 4, so a number matching several shapes is
            // treated as from-back.
            if (VentaUtils.isFromBack(numero)) {
                // Chooser pattern: the first pass shows the list and returns, and the click sets
                // the flag and re-runs addJugada(), which re-reads all three fields, so any text
                // typed in between is what gets used.
                if (!isFromBackDefined) {

                    CharSequence[] colors = {
                            Co.get(R.string.frontback_pick3_front),
                            Co.get(R.string.frontback_pick3_back),
                            Co.get(R.string.frontback_pick4_front),
                            Co.get(R.string.frontback_pick4_back),
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mAct);

                    builder.setItems(colors, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int option) {
                            isFromBackDefined = true;
                            fromBackOP = option;
                            addJugada();
                        }
                    });
                    builder.show();
                    return;
                } else {

                    // Any fromBackOP outside 0 to 3 is rejected as an invalid number.
                    if (fromBackOP == 0) {
                        jugstr = "3F";
                    } else if (fromBackOP == 1) {
                        jugstr = "3B";
                    } else if (fromBackOP == 2) {
                        jugstr = "4F";
                    } else if (fromBackOP == 3) {
                        jugstr = "4B";
                    } else {
                        Notify.error(Co.get(R.string.ticket_invalid_numero));
                        add_numero.requestFocus();
                        return;
                    }

                }

            } else if (VentaUtils.isCash3(numero)) {

                if (!isCash3Defined) {

                    CharSequence[] colors = {Co.get(R.string.cash3_box), Co.get(R.string.cash3_straight), Co.get(R.string.cash3_st_comopleto)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(mAct);

                    builder.setItems(colors, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int option) {

                            // Option 0 (box) leaves both straight flags false, which yields "CB"
                            // on the second pass.
                            isCash3Defined = true;

                            isCash3Straight = (option == 1);
                            isCash3StraightComplete = (option == 2);

                            addJugada();

                        }
                    });
                    builder.show();

                    return;
                } else {

                    if (isCash3Straight) {
                        jugstr = "CS";
                    } else if (isCash3StraightComplete) {

                        // The straight-complete helper adds its own plays, so this path returns
                        // before the isCombinacionOn check, the duplicate merge and
                        // checkTicketLimites.
                        // An edited play is replaced by the generated ones.
                        if (isJugadaUpdate) Jugadas.getAll().remove(jugadaUpdate);
                        // Receives the stripped number and the raw abbreviation text, not lottery
                        // ids.
                        VentaUtils.combinarStraightCompleto(numero, valor, loteria, "CS");
                        resetJugadas();

                        return;
                    } else {
                        jugstr = "CB";
                    }
                }
            } else if (VentaUtils.isPlay4(numero)) {

                if (!isPlay4Defined) {

                    CharSequence[] colors = {Co.get(R.string.play4_box), Co.get(R.string.play4_straight), Co.get(R.string.play4_st_completo)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(mAct);

                    builder.setItems(colors, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int option) {

                            isPlay4Defined = true;

                            isPlay4Straight = (option == 1);
                            isPlay4StraightComplete = (option == 2);

                            addJugada();

                        }
                    });
                    builder.show();

                    return;
                } else {

                    if (isPlay4Straight) {
                        jugstr = "PS";
                    } else if (isPlay4StraightComplete) {
                        if (isJugadaUpdate) Jugadas.getAll().remove(jugadaUpdate);
                        VentaUtils.combinarStraightCompleto(numero, valor, loteria, "PS");
                        resetJugadas();
                        return;
                    } else {
                        jugstr = "PB";
                    }
                }
            } else {
                Notify.error(Co.get(R.string.ticket_invalid_numero));
                add_numero.requestFocus();
                return;
            }

        } else if (loteria_model.isBorlette()) {

            // "L4" can come from either the mariage chooser or the isLoto4 shape test below it.
            if (VentaUtils.isMariage(numero)) {

                if (!isMariageDefined) {

                    CharSequence[] colors = {Co.get(R.string.mariage), Co.get(R.string.loto4)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(mAct);

                    builder.setItems(colors, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int option) {

                            isMariageDefined = true;
                            isMariage = (option == 0);

                            addJugada();
                        }
                    });
                    builder.show();

                    return;

                } else {

                    if (isMariage) {
                        jugstr = "MA";
                    } else {
                        jugstr = "L4";
                    }

                }
            } else if (VentaUtils.isBorlette(numero)) {
                jugstr = "BO";
            } else if (VentaUtils.isLoto3(numero)) {
                jugstr = "L3";
            } else if (VentaUtils.isLoto4(numero)) {
                jugstr = "L4";
            } else if (VentaUtils.isLoto5(numero)) {
                jugstr = "L5";
            } else if (VentaUtils.isLoto6(numero)) {
                jugstr = "L6";
            } else {
                Notify.error(Co.get(R.string.ticket_invalid_jugada));
                return;
            }

        } else if (loteria_model.isDominicana()) {

            // Quiniela is tested before palé and palé before tripleta, so the first shape that
            // matches wins.
            if (VentaUtils.isQuiniela(numero)) {
                jugstr = "QN";
            } else if (VentaUtils.isPale(numero)) {

                // O PALE NORMAL O ESPECIAL ...

                if (VentaUtils.countJugadaLoterias(loteria) == 2) {


                    config_jugada_pale_op = SettingsFragment.getJugadasPaleOp();

                    if (config_jugada_pale_op == 3) {
                        isSPaleDefined = true;
                        isSPale = true;
                    } else if (config_jugada_pale_op == 2) {
                        isSPaleDefined = true;
                        isSPale = false;
                    } else if (config_jugada_pale_op == 1) {

                        isSPaleDefined = false;

                        if (typePaledDefined == 1) {
                            isSPaleDefined = true;
                            isSPale = false;
                        } else if (typePaledDefined == 2) {
                            isSPaleDefined = true;
                            isSPale = true;
                        }
                    }

                    if (!isSPaleDefined) {

                        CharSequence[] colors = {Co.get(R.string.pale), Co.get(R.string.spale)};

                        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);

                        builder.setItems(colors, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int option) {

                                isSPaleDefined = true;
                                isSPale = (option == 1);
                                // With setting 1, the answer is kept in typePaledDefined, so later
                                // two-lottery palés skip the dialog until updateJugada resets it
                                // to 0.
                                if (config_jugada_pale_op == 1) {
                                    typePaledDefined = isSPale ? 2 : 1;
                                }

                                addJugada();
                            }
                        });
                        builder.show();

                        return;
                    } else {
                        if (isSPale) {
                            jugstr = "SP";
                        } else {
                            jugstr = "PL";
                        }
                    }
                } else {
                    jugstr = "PL";
                }

            } else if (VentaUtils.isTripleta(numero)) {
                jugstr = "TR";
            } else {
                Notify.error(Co.get(R.string.ticket_invalid_jugada));
                return;
            }

        } else {
            Notify.error(Co.get(R.string.ticket_invalid_loteria));
            return;
        }

        // A code that Jugadas does not allow is rejected and every chooser flag is cleared, so the
        // next attempt asks again; the typed fields stay as they are.
        if (!Jugadas.isCombinacionOn(jugstr)) {
            Notify.error(Co.get(R.string.ticket_invalid_jugada));
            isSPaleDefined = false;
            isFromBackDefined = false;
            isCash3Defined = false;
            isPlay4Defined = false;
            isMariageDefined = false;
            return;
        }

        // The edited play is changed in place with the abbreviation text, whereas new plays are
        // built from lottery ids.
        if (isJugadaUpdate) {

            jugadaUpdate.setNumero(numero);
            jugadaUpdate.setValor(valor);

            jugadaUpdate.setJugstr(jugstr);

            adaptador.notifyDataSetChanged();

            jugadaUpdate.setLoteriaFromAbreviado(loteria);

        } else {

            // New plays store the ids returned by Loterias.getIdsFromAbreviados, not the typed
            // abbreviations.
            loteria = Loterias.getIdsFromAbreviados(loteria);

            Jugada jugada = new Jugada(numero_org, loteria, valor, jugstr);

            Log.d("preprev1");

            // A matching play is merged instead of duplicated: an existing value of 10 plus a new
            // value of 5 becomes String.valueOf of their sum, 15, in the existing row.
            Jugada jugada_check = Jugadas.existe(jugada);

            if (jugada_check == null) {
                addJugada(jugada);
            } else {
                jugada_check.setValor(String.valueOf(jugada_check.getValorForJugadaSum() + jugada.getValorForJugadaSum()));
            }

            adaptador.notifyDataSetChanged();

            // Scrolls to the last row so the newest play is visible.
            lista.smoothScrollToPosition(Jugadas.size() - 1);

        }

        // Fields and flags are reset before the ticket limits check runs.
        resetJugadas();

        VentaTicket.checkTicketLimites();
    }


    /**
     * Plays reporting isComplete are handed to VentaUtils.combinarCompleto instead of being added
     * as one row.
     */
    public final void addJugada(Jugada jugada) {

        if (jugada.isComplete()) {
            VentaUtils.combinarCompleto(jugada);
        } else {
            Jugadas.add(jugada);
        }
    }

    /**
     * Refreshes the total, clears the number but never the lottery field, returns focus to the
     * number, and clears the edit flag and the one-shot chooser answers. fromBackOP and the
     * straight-complete flags stay, since each chooser overwrites them before they are read again.
     */
    public final void resetJugadas() {

        updateTotal();

        add_numero.setText("");

        //Si no está el valor en modo fijo -> lo reseteo
        if (!fijo_valor) {
            add_valor.setText("");
        }

        add_numero.requestFocus();

        isJugadaUpdate = false;

        isSPaleDefined = false;
        isSPale = false;

        isFromBackDefined = false;

        isCash3Defined = false;
        isCash3Straight = false;

        isPlay4Defined = false;
        isPlay4Straight = false;

        isMariageDefined = false;
        isMariage = false;
    }

    /**
     * Needs add_total and Main.menu to be set, unlike setOptionsIcons, which checks for null. The
     * combine icon shows only with more than two plays all on one lottery: 3 plays on one lottery
     * show it, and 2 plays hide it.
     */
    public static void updateTotal() {
        add_total.setText("$" + Jugadas.totalMonto());
        if (Jugadas.size() > 2 && Jugadas.countLoterias() == 1) {
            Main.menu.findItem(R.id.icon_combine).setVisible(true);
        } else {
            Main.menu.findItem(R.id.icon_combine).setVisible(false);
        }
    }

    /**
     * Each known toolbar id is handled by a helper and returns true; any other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == R.id.icon_print) {
            VentaTicket.sendPrinter();
            return true;
        }

        if (item.getItemId() == R.id.icon_whatsapp) {
            VentaTicket.sendWhatsApp();
            return true;
        }

        if (item.getItemId() == R.id.icon_none) {
            VentaTicket.sendNone();
            return true;
        }

        if (item.getItemId() == R.id.icon_combine) {
            Modal.ticketCombinar();
            return true;
        }

        if (item.getItemId() == R.id.icon_recarga) {
            RecargaMaster.selectCompany();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the menu in Main.menu so the static methods can reach it. Combine starts hidden and
     * updateTotal decides its state; setOptionsIcons then re-evaluates the four send and recharge
     * items.
     */
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        inflater.inflate(R.menu.menu_vender, menu);
        Main.menu = menu;

        menu.findItem(R.id.icon_combine).setIcon(new IconicsDrawable(mAct, FontAwesome.Icon.faw_random).colorRes(R.color.white).actionBar());
        menu.findItem(R.id.icon_print).setIcon(new IconicsDrawable(mAct, FontAwesome.Icon.faw_print).colorRes(R.color.white).actionBar());
        menu.findItem(R.id.icon_whatsapp).setIcon(new IconicsDrawable(mAct, FontAwesome.Icon.faw_share_alt).colorRes(R.color.white).actionBar());
        menu.findItem(R.id.icon_none).setIcon(new IconicsDrawable(mAct, GoogleMaterial.Icon.gmd_cloud_upload).colorRes(R.color.white).actionBar());
        menu.findItem(R.id.icon_recarga).setIcon(new IconicsDrawable(mAct, GoogleMaterial.Icon.gmd_credit_card).colorRes(R.color.white).actionBar());
        menu.findItem(R.id.icon_combine).setVisible(false);

        if (!Vendedor.hasRecarga()) {
            menu.findItem(R.id.icon_recarga).setVisible(false);
        }

        updateTotal();

        setOptionsIcons();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread once mAct is set; it also starts
     * a new ticket id.
     */
    public static void reload() {
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                updateTotal();
                adaptador.notifyDataSetChanged();
                ticket_uuid = Utils.getTicketUUID();
            }
        });
    }


    /**
     * Hides print, share, upload and recharge, then shows each one whose company or vendor flag
     * allows it; the combine icon is left to updateTotal.
     */
    public static void setOptionsIcons() {

        Log.i("VentaFragment.setOptionsIcons()");

        if (Main.menu == null) {
            return;
        }

        Main.menu.findItem(R.id.icon_print).setVisible(false);
        Main.menu.findItem(R.id.icon_whatsapp).setVisible(false);
        Main.menu.findItem(R.id.icon_none).setVisible(false);
        Main.menu.findItem(R.id.icon_recarga).setVisible(false);

        if (Empresa.hasTicketSendImpresora()) {
            Main.menu.findItem(R.id.icon_print).setVisible(true);
        }

        if (Empresa.hasTicketSendWhatsapp()) {
            Main.menu.findItem(R.id.icon_whatsapp).setVisible(true);
        }

        if (Empresa.hasTicketSendNone()) {
            Main.menu.findItem(R.id.icon_none).setVisible(true);
        }

        if (Vendedor.hasRecarga()) {
            Main.menu.findItem(R.id.icon_recarga).setVisible(true);
        }

    }


    /**
     * Calls Jugadas.reset() and refills it from JSON rows with keys numero, loteria, valor and
     * jugstr. Jugadas.add is used directly, so rows are neither expanded nor merged. On a
     * JSONException the loop stops, rows already added stay, and reload() is skipped.
     */
    public static void reloadFromCopy(JSONArray rows) {

        try {

            Jugadas.reset();

            for (int i = 0; i < rows.length(); i++) {
                JSONObject jugada_json = rows.getJSONObject(i);

                Jugada jugada = new Jugada(
                        jugada_json.getString("numero"),
                        jugada_json.getString("loteria"),
                        jugada_json.getString("valor"),
                        jugada_json.getString("jugstr")
                );
                Jugadas.add(jugada);
            }

            reload();

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Same as reloadFromCopy except that nothing is reset first, so the rows are appended to the
     * current plays.
     */
    public static void reloadFromCombinar(JSONArray rows) {

        try {

            for (int i = 0; i < rows.length(); i++) {
                JSONObject jugada_json = rows.getJSONObject(i);

                Jugada jugada = new Jugada(
                        jugada_json.getString("numero"),
                        jugada_json.getString("loteria"),
                        jugada_json.getString("valor"),
                        jugada_json.getString("jugstr")
                );
                Jugadas.add(jugada);
            }

            reload();

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Reads straight from the static Jugadas store with no copy of its own, so every change to the
     * store must be followed by notifyDataSetChanged.
     */
    public class JugadaAdapter extends BaseAdapter {

        private JugadaAdapter() {
        }

        public int getCount() {

            // A null store counts as an empty list.
            if (Jugadas.getAll() == null) {
                return 0;
            }

            if (Jugadas.size() != 0) {
                return Jugadas.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {
            return Jugadas.get(position);
        }

        /**
         * Row ids are just positions, so they shift when a play is deleted.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through the holder kept in the view tag; inflating with a null parent means
         * no layout params come from the ListView. The number column shows getNumero2(), not
         * getNumero().
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            VenderHolder holder;

            if (convertView == null) {
                convertView = mAct.getLayoutInflater().inflate(R.layout.vender_row, null);
                holder = new VenderHolder();

                holder.jugstr = (TextView) convertView.findViewById(R.id.jugstr);
                holder.numero = (TextView) convertView.findViewById(R.id.numero);
                holder.loteria = (TextView) convertView.findViewById(R.id.loteria);
                holder.valor = (TextView) convertView.findViewById(R.id.valor);

                convertView.setTag(holder);
            } else {
                holder = (VenderHolder) convertView.getTag();
            }

            Jugada jugada = Jugadas.get(position);

            // A null play returns the view unchanged, so a recycled row keeps the texts it showed
            // before.
            if (jugada == null) {
                return convertView;
            }

            holder.jugstr.setText(jugada.getJugstr());
            holder.numero.setText(jugada.getNumero2());
            holder.loteria.setText(jugada.getLoteriasAbreviado());
            holder.valor.setText(jugada.getValor());

            return convertView;
        }


        /**
         * Caches a row's four TextViews so getView does not search the view tree again on reuse.
         */
        public class VenderHolder {
            public TextView jugstr;
            public TextView numero;
            public TextView loteria;
            public TextView valor;
        }
    }

}
