/*
 * Validates play numbers, amounts and lottery abbreviations, and expands plays into extra plays.
 * The validators compare a number's digit count with what each lottery format accepts and look up
 * space-separated abbreviations. The combine methods generate pairs and triples from two-digit
 * plays, digit permutations or swapped digit halves. They add each generated play to Jugadas, or
 * overwrite the amount of a matching existing play, and then reload the sale fragment. The static
 * list combinados is shared scratch output: combination, combinationUtil and printPermutn write
 * into it, so it has to be reset before a run, as combination does.
 */
package com.solrinex.app.helper.venta;

import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.venta.Jugada;
import com.solrinex.app.model.venta.Loteria;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class VentaUtils {

    /**
     * Shared result list for the generators. combinar, combinarStraightCompleto and combination
     * replace it, so each call discards earlier contents.
     */
    public static ArrayList combinados;

    /**
     * Returns true only if the number fits the format of every lottery named in the abbreviation
     * string. A lottery matching none of the five format checks imposes no rule, and an empty
     * lottery list gives true. Example: "1234" against a Dominican lottery and a Cash3 lottery
     * fails at Cash3, which needs exactly three digits.
     */
    public static boolean validarNumero(String numero, String loteria)
    {
        Log.i("validarNumero: "+loteria);
        List<Loteria> loterias = Loterias.getFromAbreviados(loteria);
        for (Loteria lot : loterias)
        {
            Log.d("loop:"+lot.getNombre()+" ("+lot.getFormato()+")");
            if(lot.isDominicana()){
                Log.i("validarNumero() isDominicana:"+lot.getFormato());
                if(! (isQuiniela(numero) || isPale(numero) || isTripleta(numero)))
                    return false;
            }else if(lot.isCash3()){
                Log.i("validarNumero() isCash3:"+lot.getFormato());
                if(! isCash3(numero))
                    return false;
            }else if(lot.isPlay4()){
                Log.i("validarNumero() isPlay4:"+lot.getFormato());
                if(! isPlay4(numero))
                    return false;
            }else if(lot.isBorlette()){
                Log.i("validarNumero() isBorlette:"+lot.getFormato());
                if(! (isBorlette(numero) || isMariage(numero) || isLoto3(numero) || isLoto4(numero) || isLoto5(numero) || isLoto6(numero)))
                    return false;
            }else if(lot.isAmericana()){
                Log.i("validarNumero() isAmericana:"+lot.getFormato());
                if(! (isFromBack(numero) || isCash3(numero) || isPlay4(numero)))
                    return false;
            }
        }
        return true;
    }

    public static boolean validarNumeric(String numero)
    {
        // Rejects an empty number before the numeric check runs.
        if(StringUtils.isEmpty(numero))
            return false;

        if(! StringUtils.isNumeric(numero))
            return false;

        return true;
    }

    /**
     * Splits on single spaces. The result has length 0 only when the string is all spaces, and a
     * double space yields an empty token that must also resolve, or the method returns false.
     */
    public static boolean validarLoteriaByAbreviado(String loteria)
    {
        String[] r = loteria.split(" ");
        if(r.length == 0)
            return false;

        for (int i=0; i<r.length; i++)
        {
            if(Loterias.getFromAbreviado(r[i]) == null)
                return false;
        }

        return true;
    }

    public static boolean validarLoteriaCierreByAbreviado(String abreviado)
    {
        // Uses the same splitting as validarLoteriaByAbreviado. The first closed lottery shows an
        // error naming it and stops the loop, so later lotteries are not checked.
        String[] r = abreviado.split(" ");
        if(r.length == 0)
            return false;

        for (int i=0; i<r.length; i++)
        {
            Loteria loteria = Loterias.getFromAbreviado(r[i]);
            if( ! loteria.isOpen())
            {
                Notify.error("Loteria ("+loteria.getNombre()+") cerrada!");
                return false;
            }
        }

        return true;
    }

    /**
     * Text containing letters counts space-separated abbreviations; otherwise every character
     * counts as one lottery. Example: "NY FL" gives 2 and "123" gives 3.
     */
    public static int countJugadaLoterias(String loteria)
    {
        if(StringUtils.containsLetters(loteria))
            return loteria.split(" ").length;
        else
            return loteria.length();
    }

    /**
     * Number of unordered pairs among n items, n(n-1)/2. Example: n = 5 gives 4*5/2 = 10, and any
     * n below 2 gives 0.
     */
    public static int calcularParejasPosibles(int n)
    {
        if(n < 2){
            return 0;
        }else{
            return ((n-1) * n / 2);
        }
    }

    /**
     * Todas las combinaciones, de todos los numeros ingresados, que majen pale y tripleta
     */
    public static void combinar(int monto_pale, int monto_tripleta){

        // combinados is reset here and again inside each combination call, so the pale loop reads
        // only pairs and the tripleta loop reads only triples.
        combinados = new ArrayList<String>();

        // crier array de jugadas combinadas
        List<String> qn_jugadas = new ArrayList<String>();
        // Collects the two-digit numbers of existing plays in list order, up to
        // Empresa.mezclarTotal() of them; plays that are not two-digit are skipped and not
        // counted.
        for(Jugada jugada : (ArrayList<Jugada>) Jugadas.getAll()){
            if(! VentaUtils.isQuiniela(jugada.getNumero()))
                continue;

            // calcular permicion parejas combinar
            if(qn_jugadas.size() >= Empresa.mezclarTotal())
                break;

            qn_jugadas.add(jugada.getNumero());
        }

        // recorrer todos los numeros combinables quien ponga
        if(monto_pale > 0){
            // Pairs are concatenated in input order. Example: 12, 34 and 56 give "1234", "1256"
            // and "3456".
            combination(qn_jugadas, 2);

            // calcular combinacion posible
            int combinacion_total = 0;
            // Caps newly added pales at C(mezclarTotal, 2). Existing plays that only get their
            // amount overwritten do not count toward the cap.
            int combinacion_permitida = calcularParejasPosibles(Empresa.mezclarTotal());

            for(String n : (ArrayList<String>) combinados) {

                if(combinacion_total >= combinacion_permitida)
                    break;

                if(n.length() == 4){

                    // Every generated play takes the lottery of the first play in the list and is
                    // marked "PL"; the length check above keeps only four-digit pair strings.
                    Jugada jugada = new Jugada(n, Jugadas.get(0).getLoteria(), Integer.toString(monto_pale), "PL");
                    Jugada jugada_check = Jugadas.existe(jugada);
                    if(jugada_check == null){
                        Jugadas.add(jugada);
                        combinacion_total++;
                    }else{
                        // existente: sobreescribir dinero
                        jugada_check.setValor(jugada.getValor());
                    }
                }
            }
        }

        // recorrer todos los numeros combinadoes quien ponga tripleta
        if(monto_tripleta > 0){
            combination(qn_jugadas, 3);
            int combinacion_total = 0;
            // Newly added tripletas are capped at 10 per call, independently of mezclarTotal.
            // Example: five numbers give C(5,3) = 10 triples, so all of them fit.
            int combinacion_permitida = 10;
            for(Object n : combinados) {

                if(combinacion_total >= combinacion_permitida)
                    break;

                if(((String) n).length() == 6){
                    Jugada jugada = new Jugada((String) n, Jugadas.get(0).getLoteria(), Integer.toString(monto_tripleta), "TR");
                    Jugada jugada_check = Jugadas.existe(jugada);
                    if(jugada_check == null){
                        Jugadas.add(jugada);
                        combinacion_total++;
                    }else{
                        // existente: sobreescribir dinero
                        jugada_check.setValor(jugada.getValor());
                    }
                }
            }
        }

        // The screen is reloaded once, after both loops have finished.
        VentaFragment.reload();
    }

    // Todas las posibles combinaciones de un numero para straight
    public static void combinarStraightCompleto(String numero, String valor, String loteria, String jugstr)
    {
        combinados = new ArrayList<String>();

        // crier array de numeros
        String[] ns = numero.split("(?!^)");
        List<String> numeros = new ArrayList<String>();
        for(int i=0; i<ns.length; i++){
            numeros.add(ns[i]);
        }

        // recrrer y obtener combinaciones
        printPermutn(numero, "");
        combinados = removeDuplicates(combinados);

        // Abbreviations are converted to ids for the new plays. The original number is one of the
        // permutations, so it is also added or has its amount overwritten.
        String idsFromAbreviados = Loterias.getIdsFromAbreviados(loteria);

        for(Object n : combinados) {

            Jugada jugada = new Jugada((String) n, idsFromAbreviados, valor, jugstr);
            Jugada jugada_check = Jugadas.existe(jugada);
            if(jugada_check == null){
                Jugadas.add(jugada);
            }else{
                // existente: sobreescribir dinero
                jugada_check.setValor(jugada.getValor());
            }
        }

        VentaFragment.reload();
    }

    /**
     * Keeps the first occurrence of each element, in order, using a linear contains check for each
     * element. Elements are cast to String, so the list must hold strings.
     */
    public static ArrayList removeDuplicates(ArrayList list) {

        // Create a new ArrayList
        ArrayList<String> newList = new ArrayList<String>();

        // Traverse through the first list
        for (Object element : list) {
            // If this element is not present in newList
            // then add it
            if (!newList.contains(element)) {
                newList.add((String) element);
            }
        }

        // return the new list
        return newList;
    }

    // Combinar jugada
    // Para combinaciones quiniela y pale
    public static void combinarCompleto(Jugada j) {

        Log.d("combinarCompleto()");

        String numero = j.getNumero();
        String valor = j.getValor();
        String loteria = j.getLoteria();
        String combinacion = j.getJugstr();

        List<String> jugadas = new ArrayList<String>();

        // QN and BO produce the two digit orders; PL and MA swap digits within each half, giving
        // four plays. Any other jugstr adds j unchanged and leaves the list empty, so the loop
        // below is skipped.
        if(combinacion.equals("QN")) {
            jugadas = combinarCompletoQuiniela(numero);
        }else if(combinacion.equals("PL")){
            jugadas = combinarCompletoPale(numero);
        }else if(combinacion.equals("BO")) {
            jugadas = combinarCompletoQuiniela(numero);
        }else if(combinacion.equals("MA")) {
            jugadas = combinarCompletoPale(numero);
        }else{
            Jugadas.add(j);
        }

        if(jugadas.size() > 0){
            for (String n : jugadas) {
                Log.d(n);
                Jugada jugada = new Jugada(n, loteria, valor, combinacion);
                Jugada jugada_check = Jugadas.existe(jugada);
                if(jugada_check == null){
                    Jugadas.add(jugada);
                }else{
                    // existente: sobreescribir dinero
                    jugada_check.setValor(jugada.getValor());
                }
            }
        }

        VentaFragment.reload();
    }

    public static List combinarCompletoQuiniela(String numero) {
        Log.d("combinarCompletoQuiniela()");

        String[] ns = numero.split("(?!^)");
        List<String> combinados = new ArrayList<String>();

        // Uses only the first two characters. Example: "12" gives "12" and "21". A number shorter
        // than two characters throws ArrayIndexOutOfBoundsException.
        combinados.add(ns[0] + ns[1]);
        combinados.add(ns[1] + ns[0]);

        return combinados;
    }

    public static List combinarCompletoPale(String numero) {
        Log.d("combinarCompletoPale()");

        String[] ns = numero.split("(?!^)");
        List<String> combinados = new ArrayList<String>();

        // Uses only the first four characters. Example: "1234" gives 1234, 1243, 2134 and 2143.
        combinados.add(ns[0] + ns[1] + ns[2] + ns[3]);
        combinados.add(ns[0] + ns[1] + ns[3] + ns[2]);
        combinados.add(ns[1] + ns[0] + ns[2] + ns[3]);
        combinados.add(ns[1] + ns[0] + ns[3] + ns[2]);

        return combinados;
    }

    // Collects all combinations of size len from numeros into combinados.
    // This function mainly uses combinationUtil()
    public static List combination(List numeros, int len) {

        // end is numeros.size() - 1. For an empty input the loop never runs and an empty list is
        // returned when len is above zero; when len is 0, one empty string is added.
        combinados = new ArrayList<String>();

        String[] result = new String[len];
        combinationUtil(numeros, result, 0, numeros.size()-1, 0, len);

        return combinados;
    }

    // numeros ---> Input list
    // str[] ---> Temporary array to store current combination
    // start & end ---> Staring and Ending indexes in numeros
    // index  ---> Current index in str[]
    // r ---> Size of a combination
    public static void combinationUtil(List numeros, String str[], int start, int end, int index, int r) {

        // Current combination is ready, store it
        if (index == r)
        {
            // Joins the chosen strings with no separator, so two-digit inputs give four- and
            // six-character results.
            String n = "";
            for (int j=0; j<r; j++){
                n += str[j];
            }
            combinados.add(n);
            return;
        }

        // replace index with all possible elements. The condition
        // "end-i+1 >= r-index" makes sure that including one element
        // at index will make a combination with remaining elements
        // at remaining positions
        for (int i=start; i<=end && end-i+1 >= r-index; i++) {

            // The recursion continues from i + 1, so elements stay in input order and each subset
            // appears exactly once.
            str[index] = (String) numeros.get(i);
            combinationUtil(numeros, str, i+1, end, index+1, r);
        }
    }

    /**
     * Appends each full permutation of str, prefixed by ans, to combinados without removing
     * duplicates. A string of n characters gives n! entries, and the caller must reset combinados
     * beforehand.
     */
    public static void printPermutn(String str, String ans) {

        if (str.length() == 0) {
            combinados.add(ans);
            return;
        }

        for (int i = 0; i < str.length(); i++) {

            char ch = str.charAt(i);
            String ros = str.substring(0, i) + str.substring(i + 1);
            printPermutn(ros, ans + ch);
        }
    }

    public static boolean validarValor(String valor)
    {
        // Checks only that the value is numeric; no range or positive check is made here.
        if(! StringUtils.isNumeric(valor))
            return false;

        return true;
    }

    /**
     * Quiniela, FromBack and Borlette all accept exactly two digits; pale, Play4, Mariage and
     * Loto4 accept four. A number can therefore pass several of these checks at once.
     */
    public static boolean isQuiniela(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 2;
    }

    public static boolean isPale(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 4;
    }

    public static boolean isTripleta(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 6;
    }

    public static boolean isFromBack(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 2;
    }

    public static boolean isCash3(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        // Cash3 and Loto3 share the same three-digit rule.
        return numero.length() == 3;
    }

    public static boolean isPlay4(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 4;
    }

    public static boolean isBorlette(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 2;
    }

    public static boolean isMariage(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 4;
    }

    public static boolean isLoto3(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 3;
    }

    public static boolean isLoto4(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 4;
    }

    public static boolean isLoto5(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        // Loto5 is the only format here that accepts exactly five digits; Tripleta and Loto6 both
        // accept six.
        return numero.length() == 5;
    }

    public static boolean isLoto6(String numero)
    {
        // si existen letras en formato
        if(! StringUtils.isNumeric(numero))
            return false;

        return numero.length() == 6;
    }

    public static String sortJugadaNumeros(String numero)
    {
        // Splits the number into two-character chunks, sorts them as strings and joins them again.
        // Example: "563412" becomes 56, 34 and 12, sorted to "123456".
        List<String> ns = StringUtils.splitByLength(numero, 2);
        Collections.sort(ns);
        return StringUtils.join(ns, "");
    }

}
