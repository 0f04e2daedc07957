/*
 * Builds a line chart of up to five numeric series against text labels and renders it into an
 * Android bitmap. Callers feed points through the addAmount methods, which match or append rows by
 * an integer key parsed from the label. When more than 35 rows exist, execute first merges rows by
 * the first seven characters of their label; it then sorts rows by key, scales every series to the
 * largest value and draws grid, axes, labels and the series lines. The rows array, count and the
 * per-series flags are shared state that clear resets, and destroy releases the bitmap that
 * execute keeps between calls.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbImage;

import java.util.Arrays;

public class ArbGraph {

    /**
     * One x-axis position: a value for each of the five series, the label drawn under it and the
     * key used to match and sort rows.
     */
    public class GraphRow{
        public double amount0=0.0D;
        public double amount1=0.0D;
        public double amount2=0.0D;
        public double amount3=0.0D;
        public double amount4=0.0D;
        public String text="";
        public int key=0;
    }

    /**
     * 400 rows allocated up front, 400 more each time they are full; only the first count entries are in use.
     */
    private GraphRow [] rows;
    private String title;

    /**
     * Number of rows in use; rows at index count and beyond are spare and are ignored by drawing,
     * sorting and the max search.
     */
    private int count=0;

    /**
     * Point, line and value-label colors for each series as ARGB ints; public so callers can
     * change them before execute.
     */
    public int colorAmount0=0xff0000ff;
    public int colorAmount1=0xff006f9e;
    public int colorAmount2=0xff297825;
    public int colorAmount3=0xffff0000;
    public int colorAmount4=0xff95c11f;

    /**
     * Set by the matching addAmount method and cleared only by clear; execute draws a series only
     * when its flag is true.
     */
    private boolean isAmount0=false;
    private boolean isAmount1=false;
    private boolean isAmount2=false;
    private boolean isAmount3=false;
    private boolean isAmount4=false;


    public ArbGraph(String title){
        this.title = title;

        this.count=0;
        // The first 400 rows are created here, so adds allocate nothing until that many distinct
        // keys exist.
        rows=new GraphRow[400];
        for(int a=0;a<rows.length;a++)
            rows[a]=new GraphRow();
    }

    public void clear(){
        isAmount0=false;
        isAmount1=false;
        isAmount2=false;
        isAmount3=false;
        isAmount4=false;
        this.count=0;
        // Resets every allocated row, not just the first count, so a row reused by a later add
        // starts from zeros and an empty label.
        for(int a=0;a<rows.length;a++){
            rows[a].amount0=0.0D;
            rows[a].amount1=0.0D;
            rows[a].amount2=0.0D;
            rows[a].amount3=0.0D;
            rows[a].amount4=0.0D;
            rows[a].text="";
            rows[a].key=0;
        }
    }
    // When all rows are in use, 400 more are added
    private void growRows(){
        if(count<rows.length)
            return;
        // copyOf keeps the existing row objects and leaves the new slots null, so they are filled
        // below before any add writes into rows[count].
        rows=Arrays.copyOf(rows,count+400);
        for(int a=count;a<rows.length;a++)
            rows[a]=new GraphRow();
    }
    /**
     * Sets series 0 for the row whose key matches text, or appends a new row. Rows with different
     * text but the same key share one point, and the text of the first row added is kept.
     */
    public void addAmount0(String text, double amount0){
        isAmount0=true;
        // Dashes become zeros before parsing, so "12-3" gives key 1203. Text with more digits
        // than an int can hold gives a key that does not follow the text order.
        int key=ArbConvert.StrToInt(text.replace("-", "0"));
        boolean isRep = false;
        // The scan does not stop at the first match, so every row with this key is updated.
        for(int a=0;a<count;a++)
            if(rows[a].key==key){
                rows[a].amount0=amount0;
                isRep = true;
            }
        // A new row is appended only when no row matched; growRows runs first so that rows[count]
        // exists.
        if(!isRep){
            growRows();
            rows[count].amount0 = amount0;
            rows[count].text = text;
            rows[count].key = key;
            count++;
        }
    }
    /**
     * Same key matching and appending as addAmount0, but it writes series 1 and sets its flag.
     */
    public void addAmount1(String text, double amount1){
        isAmount1=true;
        int key=ArbConvert.StrToInt(text.replace("-", "0"));
        boolean isRep = false;
        for(int a=0;a<count;a++)
            if(rows[a].key==key){
                rows[a].amount1=amount1;
                isRep = true;
            }
        if(!isRep){
            growRows();
            rows[count].amount1 = amount1;
            rows[count].text = text;
            rows[count].key = key;
            count++;
        }
    }
    public void addAmount2(String text, double amount2){
        isAmount2=true;
        int key=ArbConvert.StrToInt(text.replace("-", "0"));
        boolean isRep = false;
        for(int a=0;a<count;a++)
            if(rows[a].key==key){
                rows[a].amount2=amount2;
                isRep = true;
            }
        if(!isRep){
            growRows();
            rows[count].amount2 = amount2;
            rows[count].text = text;
            rows[count].key = key;
            count++;
        }
    }
    public void addAmount3(String text, double amount3){
        isAmount3=true;
        int key=ArbConvert.StrToInt(text.replace("-", "0"));
        boolean isRep = false;
        for(int a=0;a<count;a++)
            if(rows[a].key==key){
                rows[a].amount3=amount3;
                isRep = true;
            }
        if(!isRep){
            growRows();
            rows[count].amount3 = amount3;
            rows[count].text = text;
            rows[count].key = key;
            count++;
        }
    }
    public void addAmount4(String text, double amount4){
        isAmount4=true;
        int key=ArbConvert.StrToInt(text.replace("-", "0"));
        boolean isRep = false;
        for(int a=0;a<count;a++)
            if(rows[a].key==key){
                rows[a].amount4=amount4;
                isRep = true;
            }
        if(!isRep){
            growRows();
            rows[count].amount4 = amount4;
            rows[count].text = text;
            rows[count].key = key;
            count++;
        }
    }
    /**
     * Scans the first count rows across all five series. It starts at 0, so the result is never
     * negative, and it is 0 when there are no rows or no positive values, which execute treats as
     * a flat chart.
     */
    public double getMaxAmount(){
        double ret=0.0D;
        for(int a=0;a<count;a++){
            if(ret<rows[a].amount0)
                ret=rows[a].amount0;
            if(ret<rows[a].amount1)
                ret=rows[a].amount1;
            if(ret<rows[a].amount2)
                ret=rows[a].amount2;
            if(ret<rows[a].amount3)
                ret=rows[a].amount3;
            if(ret<rows[a].amount4)
                ret=rows[a].amount4;
            // Rows holding exactly 15422 in a series are reported through Global.addMes with the
            // running maximum, and with the row text for series 3 and 4.
            if(rows[a].amount0==15422.00D){
                Global.addMes("amount0:" + Double.toString(ret));
            }
            if(rows[a].amount1==15422.00D){
                Global.addMes("amount1:" + Double.toString(ret));
            }
            if(rows[a].amount2==15422.00D){
                Global.addMes("amount2:" + Double.toString(ret));
            }
            if(rows[a].amount3==15422.00D){
                Global.addMes("amount3:" + Double.toString(ret));
                Global.addMes("date:" + rows[a].text);
            }
            if(rows[a].amount4==15422.00D){
                Global.addMes("amount4:" + Double.toString(ret));
                Global.addMes("date:" + rows[a].text);
            }
        }
        return ret;
    }

    /**
     * Bubble sort by key, ascending. It swaps field values, not row objects, so the array slots
     * stay the same. Rows with equal key keep their relative order.
     */
    public void orderRow(){

        // Repeats passes until one makes no swap; with zero or one row the inner loop does not
        // run. Example keys 30,10,20: the first pass gives 10,20,30 and the second pass confirms
        // it.
        boolean isChange = true;
        while(isChange){
            isChange = false;
            for(int a=0;a<count-1;a++)
                if(rows[a].key>rows[a+1].key){
                    isChange = true;
                    double temp0=rows[a].amount0;
                    double temp1=rows[a].amount1;
                    double temp2=rows[a].amount2;
                    double temp3=rows[a].amount3;
                    double temp4=rows[a].amount4;
                    String tempText=rows[a].text;
                    int tempKey=rows[a].key;

                    rows[a].amount0=rows[a+1].amount0;
                    rows[a].amount1=rows[a+1].amount1;
                    rows[a].amount2=rows[a+1].amount2;
                    rows[a].amount3=rows[a+1].amount3;
                    rows[a].amount4=rows[a+1].amount4;
                    rows[a].text=rows[a+1].text;
                    rows[a].key=rows[a+1].key;

                    rows[a+1].amount0=temp0;
                    rows[a+1].amount1=temp1;
                    rows[a+1].amount2=temp2;
                    rows[a+1].amount3=temp3;
                    rows[a+1].amount4=temp4;
                    rows[a+1].text=tempText;
                    rows[a+1].key=tempKey;
                }
        }
    }

    public void showMonth(){
        // Scratch array sized to count, which is enough because merging never produces more rows
        // than it reads.
        GraphRow [] r = new GraphRow[count];
        for(int a=0;a<r.length;a++)
            r[a]=new GraphRow();

        for(int a=0;a<count;a++){
            // Every label must have at least seven characters, or substring throws. The shortened
            // text replaces the label permanently.
            rows[a].text=rows[a].text.substring(0, 7);
            // The key is recomputed from the shortened text so that the merge and a later
            // orderRow use it.
            rows[a].key=ArbConvert.StrToInt(rows[a].text.replace("-","0"));
        }
        int num=0;
        // Rows are merged into r by key. The first row with a key supplies the label and starting
        // values, and later rows with the same key add their five amounts to it. Example: keys
        // 1,1,2 with amount0 5,7,3 give two rows holding 12 and 3.
        for(int a=0;a<count;a++){
            boolean isRep=false;
            for(int b=0;b<num;b++){
                if(r[b].key==rows[a].key){
                    r[b].amount0+=rows[a].amount0;
                    r[b].amount1+=rows[a].amount1;
                    r[b].amount2+=rows[a].amount2;
                    r[b].amount3+=rows[a].amount3;
                    r[b].amount4+=rows[a].amount4;
                    isRep=true;
                }
            }
            if(!isRep){
                r[num].text = rows[a].text;
                r[num].key = rows[a].key;
                r[num].amount0 = rows[a].amount0;
                r[num].amount1 = rows[a].amount1;
                r[num].amount2 = rows[a].amount2;
                r[num].amount3 = rows[a].amount3;
                r[num].amount4 = rows[a].amount4;
                num++;
            }
        }
        // Merged rows are copied back into the existing row objects; slots from num up keep their
        // old field values but fall outside count.
        count=num;
        for(int a=0;a<count;a++){
            rows[a].text = r[a].text;
            rows[a].key = r[a].key;
            rows[a].amount0 = r[a].amount0;
            rows[a].amount1 = r[a].amount1;
            rows[a].amount2 = r[a].amount2;
            rows[a].amount3 = r[a].amount3;
            rows[a].amount4 = r[a].amount4;
        }
    }
    
    private Bitmap bmp;
    public Bitmap execute(int w, int h){
        // More than 35 points are first merged by the first seven label characters; sorting comes
        // after, so it orders the merged keys.
        if(count>35)
            showMonth();
        orderRow();
        // The bitmap is made on the first call and reused, so later w and h are ignored until
        // destroy sets it back to null.
        if(bmp==null)
            bmp= Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);

        canvas.drawColor(Color.WHITE);

        Paint p = new Paint();
        p.setColor(0xffeeeeee);
        p.setStrokeWidth(1F);


        // Height is split into 9 bands and width into count+2 columns, leaving one band or column
        // of margin on each side. Example: height 900 and width 1000 with 8 rows give yCol 100 and
        // xRow 100; integer division drops any remainder.
        int yCols=9;
        int xRows=2+count;

        int yCol= canvas.getHeight() / yCols;
        int xRow = canvas.getWidth() / xRows;

        // Eight light horizontal grid lines run from one band above the bottom up to eight bands,
        // and count+1 vertical lines step left from the right edge.
        for(int a=0;a<=7;a++)
            canvas.drawLine(0F, canvas.getHeight()-yCol*(a+1), canvas.getWidth(), canvas.getHeight()-yCol*(a+1), p);

        for(int a=0;a<=count;a++)
            canvas.drawLine(canvas.getWidth()-xRow*(a+1), 0F, canvas.getWidth()-xRow*(a+1), canvas.getHeight(), p);


        p.setColor(0xff000000);
        p.setStrokeWidth(2F);

        // The x axis lies one band above the bottom between the margin columns; the y axis stands
        // at the left margin column.
        canvas.drawLine(xRow, canvas.getHeight()-yCol, canvas.getWidth() - xRow, canvas.getHeight()-yCol, p);
        canvas.drawLine(xRow, yCol, xRow, canvas.getHeight()-yCol, p);

        // Plot height between the axes, 700 in the example. maxAmount is then value per pixel, so
        // a max of 1400 gives 2.
        int totalY=canvas.getHeight()-yCol*2;
        double max=getMaxAmount();

        double maxAmount = max / (double)totalY;

        Global.addMes("----------count: " + Integer.toString(count));
        Global.addMes("maxAmount: " + Double.toString(max));
        Global.addMes("max: " + Double.toString(maxAmount));

        p.setColor(0xffff0000);
        p.setStrokeWidth(5F);

        //ポイント
        float realX = xRow;
        // Baseline on the x axis. Each row is placed one column further right, the first at 2*xRow
        // and the last at (count+1)*xRow.
        float realY = canvas.getHeight()-yCol;

        for(int a=0;a<count;a++){
            //基準点
            realX += xRow;

            p.setStrokeWidth(5F);
            canvas.drawPoint(realX, realY, p);
            p.setTextSize(25F);
            p.setTextAlign(Paint.Align.CENTER);

            canvas.save();
            // Labels sit half a band below the axis, rotated 45 degrees around their anchor; save
            // and restore keep the rotation from affecting later drawing.
            canvas.rotate(-45F, realX, realY + yCol / 2);
            canvas.drawText(rows[a].text, realX, realY+yCol/2, p);
            canvas.restore();
        }

        p.setColor(0xff0000ff);
        p.setStrokeWidth(5F);

        //左（目盛り）
        for(int a=0;a<7;a++){
            float x = xRow;
            // Seven ticks at y = yCol up to 7*yCol, each labeled with the value that height stands
            // for. With totalY 700 and maxAmount 2, y 100 gives 1400 and y 700 gives 200; the zero
            // baseline gets no tick.
            float y = yCol + (yCol * a);

            p.setStrokeWidth(5F);
            canvas.drawPoint(x, y, p);
            p.setTextSize(25F);
            p.setTextAlign(Paint.Align.RIGHT);

            canvas.save();

            canvas.rotate(-45F, x - xRow/10, y + yCol / 10);
            canvas.drawText(Integer.toString((int)(((double)totalY-(y-(double)yCol)) * maxAmount)), x - xRow/10, y + yCol / 10, p);
            canvas.restore();
        }

        //値
        for(int b=0;b<5;b++){

            // Only series whose add method was called since the last clear are drawn, each in its
            // own color.
            if((b==0 && isAmount0) || (b==1 && isAmount1) || (b==2 && isAmount2) || (b==3 && isAmount3) || (b==4 && isAmount4)){
                if(b==0)
                    p.setColor(colorAmount0);
                else if(b==1)
                    p.setColor(colorAmount1);
                else if(b==2)
                    p.setColor(colorAmount2);
                else if(b==3)
                    p.setColor(colorAmount3);
                else if(b==4)
                    p.setColor(colorAmount4);

                p.setStrokeWidth(5F);
                realX = xRow;
                // -1 marks that no point has been drawn yet, so the first point gets no connecting
                // line.
                float oldX = -1F, oldY = -1F;
                for(int a=0;a<count;a++){
                    double amount = rows[a].amount0;

                    if(b==0)
                        amount = rows[a].amount0;
                    else if(b==1)
                        amount = rows[a].amount1;
                    else if(b==2)
                        amount = rows[a].amount2;
                    else if(b==3)
                        amount = rows[a].amount3;
                    else if(b==4)
                        amount = rows[a].amount4;

                    p.setStrokeWidth(10F);
                    // Height above the baseline is the amount divided by value per pixel: amount
                    // 700 with maxAmount 2 lands 350 pixels above it. With maxAmount 0, all points
                    // stay on the baseline instead of dividing by zero; negative amounts fall
                    // below the axis.
                    float x = realX,  y = (float)(maxAmount == 0.0D ? realY : realY - amount / maxAmount);

                    x = realX + xRow;
                    canvas.drawPoint(x, y, p);
                    p.setStrokeWidth(3F);
                    if(oldX!=-1F)
                        canvas.drawLine(oldX, oldY, x, y, p);

                    p.setTextSize(25F);
                    p.setTextAlign(Paint.Align.RIGHT);

                    // Each point carries its value as text from ArbDbFormat.price, right-aligned
                    // just left of the point.
                    canvas.drawText(ArbDbFormat.price(amount), x - xRow/10, y, p);

                    oldX = x;
                    realX = oldX;

                    oldY = y;
                }
            }
        }
        return bmp;
    }

    public void destroy(){
        try{
            if(bmp ==null)return;

            // After freeing, bmp is cleared so the next execute creates a new bitmap with its own
            // size; any exception is passed to Global.addError.
            ArbImage.freeBitmap(bmp);
            bmp = null;
        }catch(Exception e){
            Global.addError("Acc526", e);
        }
    }
}
