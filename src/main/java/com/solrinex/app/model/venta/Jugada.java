/*
 * Models one bet line: the numbers played, the comma-separated lottery ids it applies to, the
 * stake and the play-type code. The constructor normalizes the input before storing it. It strips
 * a completion dot, canonicalizes numbers for PL, MA and TR plays, caps the line at four lotteries
 * and formats the stake. The getters then derive display strings through Loterias, Jugadas and
 * StringUtils, and derive totals by multiplying the stake by the lottery count.
 */
package com.solrinex.app.model.venta;

import com.solrinex.app.helper.venta.Jugadas;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.helper.venta.VentaUtils;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.util.StringUtils;
import com.solrinex.app.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Jugada {

    public boolean is_complete = false;

    public String valor;

    public String numero;

    public String loteria;

    public String jugstr;

    public Jugada(String numero, String loteria, String valor, String jugstr) {

        // A dot anywhere in the number marks the play as complete and is removed, e.g. "12.34"
        // becomes "1234" with is_complete set to true.
        if (numero.contains(".")) {
            this.is_complete = true;
            numero = numero.replace(".", "");
        }

        // These three branches do the same thing: they normalize the number through
        // VentaUtils.sortJugadaNumeros.
        if (jugstr.equals("PL")) {
            numero = VentaUtils.sortJugadaNumeros(numero);
        }
        else if (jugstr.equals("MA")) {
            numero = VentaUtils.sortJugadaNumeros(numero);
        }
        else if (jugstr.equals("TR")) {
            numero = VentaUtils.sortJugadaNumeros(numero);
        }

        this.numero = numero;
        this.loteria = loteria;
        this.jugstr = jugstr;

        // At most 4 loterias per jugada
        if (loteria.split(",").length > 4) {
            // The field already holds the full list, so it is replaced with the first four ids
            // only, e.g. "1,2,3,4,5" becomes "1,2,3,4".
            this.loteria = StringUtils.join(Arrays.copyOfRange(loteria.split(","), 0, 4), ",");
        }

        // setValor throws on a null or non-numeric stake, so construction fails before the stake
        // is stored.
        this.setValor(valor);
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setLoteriaFromAbreviado(String abreviados) {
        this.loteria = Loterias.getIdsFromAbreviados(abreviados);
    }

    public void setValor(String valor) {
        // Rounding to two decimals is used only to count decimal places. With fewer than two, the
        // rounded absolute value gets a zero appended, e.g. "5" gives 5.0, "5.0" and then "5.00",
        // and "2.5" gives "2.50". With two or more, the caller's string is kept as given, e.g.
        // "1.25" stays "1.25".
        double d = Math.round(Double.parseDouble(valor) * 100.0) / 100.0;
        String t = Double.toString(Math.abs(d));
        int iPlaces = t.indexOf('.');
        int iDecimalPlaces = t.length() - iPlaces - 1;
        this.valor = (iDecimalPlaces < 2 ? t.concat("0") : valor);
    }

    public void setJugstr(String jugstr) {
        this.jugstr = jugstr;
    }

    public String getNumero() {
        return numero;
    }

    public String getNumero2() {
        // The first lottery in the list alone decides the format. Dominicana numbers are split
        // with StringUtils.splitBy2 and joined with "-". Borlette MA plays are joined with "x".
        // Everything else is returned unchanged.
        Loteria lot = Loterias.get(this.loteria.split(",")[0]);
        if (lot.isDominicana()) {
            return StringUtils.join(StringUtils.splitBy2(this.numero), "-");
        } else if (lot.isBorlette() && "MA".equals(jugstr)) {
            return StringUtils.join(StringUtils.splitBy2(this.numero), "x");
        }
        return this.numero;
    }

    public String getLoteria() {
        return this.loteria;
    }

    public String getLoteriasAbreviado() {
        // Each id is resolved through Loterias, and the short names are joined with spaces, e.g.
        // "Lot1 Lot2" style output for two ids.
        String[] ids = this.loteria.split(",");
        List<String> abreviados = new ArrayList<String>();
        for (int i=0; i < ids.length; i++) {
            abreviados.add(Loterias.get(ids[i]).getAbreviado());
        }
        return  StringUtils.join(abreviados, " ");
    }

    public int countLoterias() {
        return this.loteria.split(",").length;
    }

    public String getJugstr() {
        // getJugstr returns the short label looked up in Jugadas, while getCombinacion returns the
        // raw code stored in jugstr.
        return Jugadas.getAbreviado(this.jugstr);
    }

    public String getCombinacion() {
        return this.jugstr;
    }

    public String getValor() {
        return this.valor;
    }

    /**
     * Gives the total cost of the line. An SP play is charged once; every other play type is
     * charged once per lottery. For example, "10.00" over "1,2,3" gives 30.0.
     */
    public double getValor2() {

        if (this.valor == null) {
            return 0.0;
        }

        if (this.jugstr.equals("SP")) {
            return Double.parseDouble(this.valor);
        }

        return Double.parseDouble(this.valor) * countLoterias();
    }

    /**
     * Unlike getValor2, this returns the per-lottery stake without multiplying by the lottery
     * count.
     */
    public double getValorForJugadaSum() {

        if (this.valor == null) {
            return 0.0;
        }

        return Double.parseDouble(this.valor);
    }

    public String getValorStr() {
        // Empresa.useDecimal chooses between Utils.money and Utils.moneyNoDecimal for the same
        // parsed stake.
        return (Empresa.useDecimal() ? Utils.money(Double.parseDouble(this.valor)) : Utils.moneyNoDecimal(Double.parseDouble(this.valor)));
    }

    public double valorDouble() {
        return Double.parseDouble(this.valor);
    }

    public boolean isComplete() {
        return this.is_complete;
    }
}
