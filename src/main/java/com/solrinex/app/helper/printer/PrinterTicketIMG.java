/*
 * Renders a lottery sale ticket as a PNG image and opens the share chooser for it. send() calls
 * drawTextToBitmap() twice. The first pass starts with a 10-pixel-high bitmap and only advances
 * the y cursor, so the final y becomes the height used by the second pass. Each drawing helper
 * draws at the shared x/y cursor on the shared canvas and Paint, then moves y down by one line
 * height. jugadasColumnas() fills tmonto, which pie() then prints, so pie() must run after it.
 */
package com.solrinex.app.helper.printer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fmlib.util.FMUtil;
import com.fmlib.util.Str;
import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.venta.Jugadas;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.model.venta.Jugada;
import com.solrinex.app.model.venta.Loteria;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Path;
import com.solrinex.app.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterTicketIMG
{
    /**
     * Both are created anew on each pass in drawTextToBitmap(); every drawing helper needs them
     * set first.
     */
    public Canvas canvas;
    public Paint printer;
    /**
     * x and y are the drawing cursor, and w is the fixed image width. h starts at 10, so the first
     * measuring pass uses a 10-pixel bitmap. textsize sets the line height that feed() advances
     * by.
     */
    public int x = 10, y = 30, w = 300, h = 10, textsize = 10;
    public List jugadas;
    public double tmonto;
    public String numero, codigo, fecha;

    public PrinterTicketIMG(ArrayList jugadas, String sorteo_id, String ticket, String codigo, String fecha)
    {
        // The sorteo_id parameter is not stored.
        this.jugadas = Jugadas.jugadasLoteriaUnique(jugadas);
        this.numero = ticket;
        this.codigo = codigo;
        this.fecha = fecha;
    }

    public PrinterTicketIMG(JSONObject ticket, List jugadas)
    {
        Log.w("PrinterTicketIMG.PrinterTicketIMG1()");

        this.jugadas = Jugadas.jugadasLoteriaUnique(jugadas);

        // If a key is missing, the fields read before it keep their values and the rest stay null.
        try {

            JSONObject jdata = ticket.getJSONObject("data");
            this.fecha = jdata.getString("fecha");
            this.numero = jdata.getString("ticket");
            this.codigo = jdata.getString("codigo");

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    public void send()
    {
        // This measuring pass leaves h equal to the final y, so the next call allocates a bitmap
        // tall enough for the content.
        drawTextToBitmap();

        Bitmap bm = drawTextToBitmap();
        // A 20-character random prefix gives each export its own file name in the app directory.
        File outputfile = new File(Path.app(), Utils.getRandString(20) + "_image_ticket.png");

        try {
            FileOutputStream fos = new FileOutputStream(outputfile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The pixels are already written to the stream at this point, so the bitmap can be
            // freed before the file is shared.
            bm.recycle();
            fos.close();

            if (outputfile.exists()) {
                Uri apk_uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    apk_uri = FileProvider.getUriForFile(App.activity(), "com.solrinex.app.provider", outputfile);
                } else {
                    apk_uri = Uri.fromFile(outputfile);
                }

                Intent shareIntent1 = new Intent(Intent.ACTION_SEND);
                shareIntent1.setType("image/png");

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/png");
                sendIntent.putExtra(Intent.EXTRA_STREAM, apk_uri);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Ticket: " + this.numero);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Ticket: " + this.numero);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Give the Permission to the other Intent
                App.activity().startActivity(Intent.createChooser(sendIntent, "Compartir ticket"));
            } else {
                Log.w("NO existe file: " + outputfile.getAbsolutePath());
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
            Notify.error(e.getMessage());
        }

    }

    public Bitmap drawTextToBitmap()
    {
        // Only the cursor is reset here. textsize keeps whatever value the previous pass left,
        // which is 18 after jugadasColumnas().
        this.x   = 10;
        this.y   = 30;

        // The bitmap height is the height measured by the previous drawing pass
        Bitmap bitmap_temp = Bitmap.createBitmap(this.w, this.h, Bitmap.Config.ARGB_8888);
        // A Canvas can only draw into a mutable bitmap, and copy(..., true) returns a mutable one.
        Bitmap bitmap  = bitmap_temp.copy(bitmap_temp.getConfig(), true);
        this.canvas    = new Canvas(bitmap);

        printer = new Paint(Paint.ANTI_ALIAS_FLAG);
        printer.setColor(Color.BLACK);

        // This fills the background white before any text is drawn. Without it the transparent
        // ARGB pixels stay under the text in the PNG.
        blanquear();

        title(Empresa.getNombre());

        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        drawEslogan();

        feed();
        leftRight("BANCA", Vendedor.getNombre(), 14);
        leftRight(Co.get(R.string.str_fecha).toUpperCase(), this.fecha, 14);
        leftRight(Co.get(R.string.str_ticket).toUpperCase(), this.numero + " - " + this.codigo, 14);

        jugadasColumnas();

        pie();

        qrCode();
        feed();
        feed();

        // The y reached here is stored as the height for the next pass.
        this.h = y;

        return bitmap;
    }

    public void qrCode()
    {
        try {
            // The QR code encodes only the digits of the ticket number. With w = 300 it is placed
            // at x = 150 - 50 = 100. Moving y by 120 leaves 20 pixels below the 100-pixel image.
            // On failure y does not move.
            Bitmap bitmap = FMUtil.qrCodeBitmap(Str.digit(this.numero), 100, 100);
            int x = (this.canvas.getWidth() / 2) - (100 / 2);
            this.canvas.drawBitmap(bitmap, x, y, null);
            y += 120;
        } catch (Exception e){
            Log.printStackTrace(e);
        }

    }

    public void blanquear()
    {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        this.canvas.drawRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight(), p);
    }

    public final void drawEslogan()
    {
        int line_lenght = 30;
        // This wraps text at 30 characters. The first option takes the longest run of 1–30
        // characters followed by whitespace or the end. The second cuts 31 characters from a
        // longer unbroken word. The third takes a trailing word. For example, a 40-character
        // slogan whose only space is at index 25 gives a 26-character line and then a 14-character
        // line.
        Pattern lineBreakPattern = Pattern.compile("(?s)(.{1," + line_lenght + "}(\\s|$)|\\S{" + (line_lenght + 1) + "}|\\S+$)");

        Matcher matcher = lineBreakPattern.matcher(Empresa.getEslogan());
        while (matcher.find()) {
            String linea = matcher.group(1);
            // subtitle() sets its own italic face and size 15, so each wrapped line is centred on
            // its own row.
            subtitle(String.format("%s", linea));
        }
    }

    /**
     * Draws a dashed separator, the bold lottery name with its total, and a second separator. Then
     * it draws headings for two columns, using the size 15 left by center(). The left column runs
     * from x = 10 to right-aligned at 140, and the right column from 160 to right-aligned at 290,
     * inside the 300-pixel width.
     */
    public  void loteria(String lot, double total)
    {
        feed();
        center("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        center(lot + " : " + Utils.money(total), 16);
        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        center("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

        printer.setTextAlign(Paint.Align.LEFT);
        this.canvas.drawText("JUGADA", x, y, printer);
        printer.setTextAlign(Paint.Align.RIGHT);
        this.canvas.drawText("MONTO", x+130, y, printer);

        printer.setTextAlign(Paint.Align.LEFT);
        this.canvas.drawText("JUGADA", x+150, y, printer);
        printer.setTextAlign(Paint.Align.RIGHT);
        this.canvas.drawText("MONTO", x+280, y, printer);

        feed();
    }

    /**
     * Counts the plays drawn for the current lottery. Odd counts go in the left column and even
     * counts in the right.
     */
    public int jugada_draw_count;

    public final void jugadasColumnas()
    {
        Log.w("jugadasColumnas()");

        tmonto = 0;

        // From here on, every feed() advances one 18-point line instead of 10.
        textsize = 18;

        Printer.left();

        String loteria_id, loteria;

        // Distinct lottery ids in the order they first appear, so plays are grouped under one
        // heading per lottery.
        List<String> loterias = new ArrayList<>();
        for(Iterator<Jugada> it = this.jugadas.iterator(); it.hasNext();) {

            Jugada jj               = it.next();
            loteria_id              = jj.getLoteria();
            if (!loterias.contains(loteria_id)) {
                loterias.add(loteria_id);
            }
        }

        Loteria lot, lot1, lot2;

        for(Iterator<String> it = loterias.iterator(); it.hasNext();) {
            double total_loteria = 0;
            loteria_id = it.next();

            for (Iterator<Jugada> iter = jugadas.iterator(); iter.hasNext(); ) {
                Jugada jj = iter.next();
                loteria = jj.getLoteria();
                if (loteria_id.equals(loteria)) {
                    total_loteria += jj.valorDouble();
                }
            }

            // An id holding a comma names two lotteries. Only the first two names are shown, with
            // the "SP" prefix.
            String[] lot_all = loteria_id.split(",");
            if (lot_all.length > 1) {
                lot1 = Loterias.get(lot_all[0]);
                lot2 = Loterias.get(lot_all[1]);
                loteria(  "SP " + lot1.getNombre() + "/" + lot2.getNombre()  , total_loteria);
            } else {
                lot = Loterias.get(loteria_id);
                loteria(lot.getNombre()  , total_loteria);
            }

            printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            printer.setTextSize(18);
            // The count restarts for each lottery. If a lottery ends on an odd count, the next
            // loteria() begins with feed(), which closes the half-filled row.
            jugada_draw_count = 0;

            for (Iterator<Jugada> iter = jugadas.iterator(); iter.hasNext(); ) {
                Jugada jj = iter.next();
                loteria = jj.getLoteria();
                if (loteria_id.equals(loteria)){
                    jugadasColumnasWrite(jj);
                }
            }
        }

        // The last lottery has no following header to close its row. With 3 plays, the counts are
        // 1 (left), 2 (right plus feed), and 3 (left), so this extra feed ends the third row.
        if (!Utils.isNumberEven(this.jugada_draw_count)) {
            feed();
        }
    }

    public final void jugadasColumnasWrite(Jugada j)
    {
        // This running sum is the total that pie() prints.
        tmonto += j.valorDouble();
        this.jugada_draw_count += 1;

        if (!Utils.isNumberEven(this.jugada_draw_count)){

            printer.setTextAlign(Paint.Align.LEFT);
            this.canvas.drawText(j.getNumero2(), this.x, this.y, printer);

            printer.setTextAlign(Paint.Align.RIGHT);
            this.canvas.drawText("$" + j.getValorStr(), this.x + 130, this.y, printer);
        } else {

            // The font and size are set again for the right column, in case the left column's
            // Paint state changed.
            printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            printer.setTextSize(18);

            printer.setTextAlign(Paint.Align.LEFT);
            this.canvas.drawText(j.getNumero2(), this.x + 150, this.y, printer);

            printer.setTextAlign(Paint.Align.RIGHT);
            this.canvas.drawText("$" + j.getValorStr(), this.x + 280, this.y, printer);
            // The line advances only after the right column, so each pair of plays shares one row.
            feed();
        }
    }

    public void pie()
    {
        feed();

        printer.setTextSize(20);
        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        printer.setTextAlign(Paint.Align.LEFT);

        // center() sets size 20 itself. The size set above only affects the bold face setup.
        center("-- TOTAL: $" + Utils.money(this.tmonto) + " --", 20);

        feed();

        printer.setTextSize(15);
        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        Printer.font_a();
        Printer.center();

        // Empty footer lines are skipped, so they leave no blank gap.
        if (!Empresa.getTicketPie1().isEmpty()) {
            center(Empresa.getTicketPie1() , 12);
        }
        if (!Empresa.getTicketPie2().isEmpty()) {
            center( Empresa.getTicketPie2(), 12);
        }

        if (!Empresa.getTicketPie3().isEmpty()) {
            center( Empresa.getTicketPie3(),12);
        }

        feed();
    }

    public final void title(String txt)
    {
        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        printer.setTextAlign(Paint.Align.CENTER);
        printer.setTextSize(18);

        this.canvas.drawText(txt, (this.canvas.getWidth()/2), this.y, printer);
        // Text is drawn on its baseline at y. Adding descent minus ascent moves y by one full line
        // height for the current size.
        this.y += (printer.descent() - printer.ascent());
    }

    public final void subtitle(String txt)
    {
        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        printer.setTextAlign(Paint.Align.CENTER);
        printer.setTextSize(15);

        this.canvas.drawText(txt, (this.canvas.getWidth()/2), this.y, printer);
        this.y += (printer.descent() - printer.ascent());
    }

    public final void center(String txt) { center(txt, 15); }

    public final void center(String txt, int size)
    {
        printer.setTextSize(size);
        printer.setTextAlign(Paint.Align.CENTER);

        this.canvas.drawText(txt, (this.canvas.getWidth()/2), this.y, printer);
        this.y += (printer.descent() - printer.ascent());
    }

    public final void leftRight(String left, String right, int size)
    {
        printer.setTextSize(size);
        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        printer.setTextAlign(Paint.Align.LEFT);

        this.canvas.drawText(left, x, y, printer);

        printer.setTextAlign(Paint.Align.RIGHT);
        // The right-hand text is right-aligned 10 pixels from the right edge, mirroring the left
        // margin x = 10.
        this.canvas.drawText(right, this.canvas.getWidth() - 10, y, printer);

        feed();
    }

    public final void feed()
    {
        // This also changes the shared Paint's size, so the next text drawn without its own
        // setTextSize uses textsize.
        printer.setTextSize(this.textsize);

        // Drawing an empty string puts nothing on the canvas. Only the y advance below has any
        // effect.
        this.canvas.drawText("", this.x, this.y, printer);
        this.y += (printer.descent() - printer.ascent());
    }
}
