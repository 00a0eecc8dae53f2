/*
 * Keeps a 12 by 10 grid of achievement flags (0 or 1), a completed-item count per group and a few
 * staged bonus flags, all in static fields, and stores them in a private app file. init stores the
 * Context and calls load, so it must run before anything that saves, because save and load open
 * the file through that Context. The set*Achi methods read counters kept by other log classes and
 * call setFlg once for each threshold reached. setFlg and delFlg change one cell, adjust the group
 * count to match and save at once. load parses the delimited strings back into the arrays and, for
 * each group whose count has reached 10 and whose sent flag is still 0, sends one Analytics event
 * and records the flag.
 */
package jp.gr.java_conf.natnag.tt.log;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

public final class AchiLog
{
    /**
     * Set only by init; save and load call methods on it, so either one throws
     * NullPointerException if it runs before init.
     */
    private static Context context;

    // ログデータファイル名
    private final static String FILENAME = "achilog.dat";

    // ログ最大数（グループ数）
    public static int ACHIGROP = 12;

    // ログ最大数（グループ内アイテム数）
    public static int ACHIGITEM = 10;

    public static int OMAKEITEM = 2;

    // グループ全達成の送信済みフラグ
    public static int[] anflg = new int[ACHIGROP];

    // グループごとの達成数
    public static int[] achig = new int[ACHIGROP];

    // 実績項目（0:未達成、1:達成）
    public static int[][] achi = new int[ACHIGROP][ACHIGITEM];

    // 保存値区切り値（全角縦棒）
    private static String DELIM = "｜";
    // 保存したバージョン
    private static int versionCode = 0;
    // 前回選択値
    public static int befSel = 1;
    // ユーザー識別用UUID
    public static String uuid = "";
    // その他項目
    public static String etc = "";

    public static String[] array_achi01;
    public static String[] array_achi02;
    public static String[] array_achi03;
    public static String[] array_achi04;
    public static String[] array_achi05;
    public static String[] array_achi06;
    public static String[] array_achi07;
    public static String[] array_achi08;
    public static String[] array_achi09;
    public static String[] array_achi10;
    public static String[] array_achi11;
    public static String[] array_achi12;

    /**
     * One stage value per bonus item, indexed by om - 1; setOmake moves a stage forward only one
     * step at a time.
     */
    public static int[] omakeflg = new int[OMAKEITEM];

    /**
     * Loads the stored state into the static fields, or creates the file on first run, so call it
     * before any method that reads or sets achievements.
     */
    public static void init(Context contextin)
    {
        context = contextin;

        load();
    }

	/**
     * 達成率取得
     */
    public static String getPar()
    {
        // The % pattern multiplies by 100 and keeps two decimals, e.g. 0.5 becomes "50.00%".
        DecimalFormat df = new DecimalFormat( "##0.00%" );
        double dsum = 0.0d;

        // Once group 6's completion flag is set, the ratio covers all twelve groups over 12 * 10 -
        // 30 = 90, e.g. a total of 45 gives "50.00%"; before that it covers only groups 1 to 6
        // over 60.
        if (anflg[5] == 1)
        {
            for (int cnt : achig)
            {
                dsum += cnt;
            }
            return  df.format(dsum / (ACHIGROP * ACHIGITEM - 30));
        }
        else
        {
            // The int sum is widened to double here, so the division below is not truncated: 30
            // completed items gives 30 / 60 = "50.00%".
            dsum = (achig[0] + achig[1] + achig[2] + achig[3] + achig[4] + achig[5]);
            return  df.format(dsum / (ACHIGITEM * 6));
        }
    }

    /**
     * 実績開放
     */
    public static void setFlg(int gnum, int inum)
    {
        // 実績が未達成の場合
        if (achi[gnum - 1][inum - 1] == 0)
        {
            // 実績値を上げる
            achi[gnum - 1][inum - 1] = 1;

            // 進捗ゲージを上げる
            achig[gnum - 1]++;

            // 再保存
            save();
        }
    }

    /**
     * 実績解除
     */
    public static void delFlg(int gnum, int inum)
    {
        // 実績が達成の場合
        if (achi[gnum - 1][inum - 1] == 1)
        {
            // 実績値を下げる
            achi[gnum - 1][inum - 1] = 0;

            // 進捗ゲージを下げる
            achig[gnum - 1]--;

            // 再保存
            save();
        }
    }

    /**
     * Each threshold is checked on its own, so an actCount of 250 sets item 1 of groups 2, 4 and 5
     * in one call; setFlg skips items that are already set, so repeated calls do not rewrite the
     * file for them.
     */
    public static void setActAchi()
    {
        if (AdLog.actCount >= 10)
        {
            setFlg(2,1);
        }
        if (AdLog.actCount >= 100)
        {
            setFlg(4,1);
        }
        if (AdLog.actCount >= 200)
        {
            setFlg(5,1);
        }
        if (AdLog.actCount >= 400)
        {
            setFlg(6,1);
        }
    }

    public static void setLvAchi()
    {
        // The highest level among the three sources decides the level thresholds below, e.g.
        // levels 30, 120 and 8 give 120, which sets items up to group 5 item 6.
        int maxlv = Math.max(BaseLogStatus.getMaxLevel(), AddCharLog.getMaxLevel());
        maxlv = Math.max(maxlv, AddChar2Log.getMaxLevel());

        if (maxlv >= 1)
        {
            setFlg(1,10);
        }

        if (maxlv >= 5)
        {
            setFlg(2,5);
        }

        if (maxlv >= 10)
        {
            setFlg(2,10);
        }

        if (maxlv >= 20)
        {
            setFlg(3,5);
        }

        if (maxlv >= 40)
        {
            setFlg(3,10);
        }

        if (maxlv >= 50)
        {
            setFlg(4,6);
        }

        if (maxlv >= 100)
        {
            setFlg(5,6);
        }

        if (maxlv >= 300)
        {
            setFlg(6,6);
        }

        if (maxlv >= 500)
        {
            setFlg(7,2);
        }

        if (maxlv >= 1000)
        {
            setFlg(8,2);
        }

        if (maxlv >= 1500)
        {
            setFlg(9,2);
        }

        if (maxlv >= 2000)
        {
            setFlg(10,2);
        }

        if (maxlv >= 2500)
        {
            setFlg(11,2);
        }

        if (maxlv >= 5000)
        {
            setFlg(12,2);
        }

        // setMinLv25 is called first and minLv25 is read after it; any non-zero value sets item 6
        // of group 2.
        BaseLogStatus.setMinLv25();
        if (BaseLogStatus.minLv25 != 0)
        {
            setFlg(2, 6);
        }

        // 合計レベルによる実績
        try {
            // The sum is held as long; if computing the totals throws OutOfMemoryError, only these
            // three items are skipped, and items set above have already been saved by setFlg.
            long totallv = BaseLogStatus.getTotalLevel() + AddCharLog.getTotalLevelAdd() + AddChar2Log.getTotalLevelAdd();

            // For example, a total level of 250 sets item 7 of groups 4 and 5 but not group 6.
            if (totallv >= 100)
            {
                setFlg(4, 7);
            }
            if (totallv >= 200)
            {
                setFlg(5, 7);
            }
            if (totallv >= 500)
            {
                setFlg(6, 7);
            }
        } catch (OutOfMemoryError e) {
            // 何もしない
        }
    }

    /**
     * Friend counts of 10, 30 and 60 map to item 2 of groups 4, 5 and 6.
     */
    public static void setCardAchi()
    {
        if(FriendLog.totalFriendCnt >= 10)
        {
            setFlg(4,2);
        }
        if(FriendLog.totalFriendCnt >= 30)
        {
            setFlg(5,2);
        }
        if(FriendLog.totalFriendCnt >= 60)
        {
            setFlg(6,2);
        }
    }

    /**
     * For example, a peaceMedalCnt of 350 sets item 3 of groups 4 to 6 and item 1 of groups 7 to
     * 9.
     */
    public static void setPMAchi()
    {
        if (AdLog.peaceMedalCnt >= 1)
        {
            setFlg(4,3);
        }
        if (AdLog.peaceMedalCnt >= 5)
        {
            setFlg(5,3);
        }
        if (AdLog.peaceMedalCnt >= 10)
        {
            setFlg(6,3);
        }

        if (AdLog.peaceMedalCnt >= 100)
        {
            setFlg(7,1);
        }

        if (AdLog.peaceMedalCnt >= 200)
        {
            setFlg(8,1);
        }

        if (AdLog.peaceMedalCnt >= 300)
        {
            setFlg(9, 1);
        }

        if (AdLog.peaceMedalCnt >= 400)
        {
            setFlg(10, 1);
        }

        if (AdLog.peaceMedalCnt >= 500)
        {
            setFlg(11, 1);
        }

        if (AdLog.peaceMedalCnt >= 1000)
        {
            setFlg(12, 1);
        }
    }

    /**
     * getAddCharCnt is called again for each check.
     */
    public static void setAC1Achi()
    {
        if(AddCharLog.getAddCharCnt() >= 20)
        {
            setFlg(4,4);
        }

        if(AddCharLog.getAddCharCnt() >= 40)
        {
            setFlg(5,4);
        }

        // 残りの追加キャラがいない場合
        if(!AddCharLog.isZanAddChar())
        {
            setFlg(3, 6);

            setFlg(3, 7);

            setFlg(6, 3);
        }
    }

    public static void setAC2Achi()
    {
        // Counts in steps of 10 from 10 to 50 map to item 5 of groups 7 to 11; item 5 of group 12
        // depends only on no characters remaining.
        if ((AddChar2Log.getAddCharCnt() >= 10))
        {
            setFlg(7, 5);
        }
        if ((AddChar2Log.getAddCharCnt() >= 20))
        {
            setFlg(8, 5);
        }
        if ((AddChar2Log.getAddCharCnt() >= 30))
        {
            setFlg(9, 5);
        }
        if ((AddChar2Log.getAddCharCnt() >= 40))
        {
            setFlg(10, 5);
        }
        if ((AddChar2Log.getAddCharCnt() >= 50))
        {
            setFlg(11, 5);
        }

        // 残りの追加キャラがいない場合
        if (!AddChar2Log.isZanAddChar())
        {
            setFlg(12, 5);
        }
    }

    public static void setMilAchi()
    {
        // With funaCnt above 1 the four items are set whatever zanTapCnt2 is; otherwise three of
        // them depend on zanTapCnt2 falling below each limit, e.g. funaCnt 1 and zanTapCnt2 600000
        // set only item 3 of group 2 and item 5 of group 4, and item 5 of group 6 stays unset.
        if (BaseLogStatus.funaCnt > 1)
        {
            setFlg(2, 3);
            setFlg(4, 5);
            setFlg(5, 5);
            setFlg(6, 5);
        }
        else
        {
            if (BaseLogStatus.zanTapCnt2 < 999000)
            {
                setFlg(2, 3);
            }
            if (BaseLogStatus.zanTapCnt2 < 800000)
            {
                setFlg(4, 5);
            }
            if (BaseLogStatus.zanTapCnt2 < 500000)
            {
                setFlg(5, 5);
            }
        }

        // These comparisons are strict, so funaCnt 3 sets item 3 of group 7 only, and group 12
        // needs at least 11.
        if (BaseLogStatus.funaCnt > 2)
        {
            setFlg(7, 3);
        }
        if (BaseLogStatus.funaCnt > 3)
        {
            setFlg(8, 3);
        }
        if (BaseLogStatus.funaCnt > 4)
        {
            setFlg(9, 3);
        }
        if (BaseLogStatus.funaCnt > 5)
        {
            setFlg(10, 3);
        }
        if (BaseLogStatus.funaCnt > 6)
        {
            setFlg(11, 3);
        }
        if (BaseLogStatus.funaCnt > 10)
        {
            setFlg(12, 3);
        }
    }

    public static void set30Achi()
    {
        // For example, a second30 value of 4500 sets item 8 of groups 4 to 6 and item 4 of groups
        // 7 and 8.
        if (BaseLogStatus.second30 >= 500)
        {
            setFlg(4, 8);
        }

        if (BaseLogStatus.second30 >= 1000)
        {
            setFlg(5, 8);
        }

        if (BaseLogStatus.second30 >= 2000)
        {
            setFlg(6, 8);
        }

        if (BaseLogStatus.second30 >= 3000)
        {
            setFlg(7, 4);
        }
        if (BaseLogStatus.second30 >= 4000)
        {
            setFlg(8, 4);
        }
        if (BaseLogStatus.second30 >= 5000)
        {
            setFlg(9, 4);
        }
        if (BaseLogStatus.second30 >= 6000)
        {
            setFlg(10, 4);
        }
        if (BaseLogStatus.second30 >= 7000)
        {
            setFlg(11, 4);
        }

        if (BaseLogStatus.second30 >= 10000)
        {
            setFlg(12, 4);
        }
    }

    /**
     * おまけの値取得
     */
    public static int getOmake(int om)
    {
        // om is 1-based; 0 or a value above OMAKEITEM throws ArrayIndexOutOfBoundsException.
        return omakeflg[om - 1];
    }

    /**
     * おまけのフラグ設定
     */
    public static void setOmake(int om, int flg)
    {
        // 直前の段階からのみ更新する
        if (omakeflg[om - 1] == (flg - 1))
        {
            // 段階3の場合
            if (flg == 3)
            {
                // ここでコイン200枚もらう
                BaseLogStatus.addCoin(200);
            }

            // フラグを書き換える
            omakeflg[om - 1] = flg;
            // 再保存
            save();
        }
    }

    /**
     * おまけの段階ごとの件数メッセージを作成する
     */
    public static String getCampMsg(String msg0, String msg1, String msg2)
    {
        // Counts only stages 0, 1 and 2; items at any other stage, such as 3, add nothing, so the
        // result is empty when every item has passed stage 2.
        String res = "";

        int stt0cnt = 0;
        int stt1cnt = 0;
        int stt2cnt = 0;

        for (int cnt : omakeflg)
        {
            if (cnt == 0)
            {
                stt0cnt++;
            }
            if (cnt == 1)
            {
                stt1cnt++;
            }
            if (cnt == 2)
            {
                stt2cnt++;
            }
        }

        // Each label is followed by its count and appears only when the count is non-zero, e.g.
        // omakeflg {0, 2} gives msg0 + "1" + msg2 + "1".
        if (stt0cnt > 0)
        {
            res += msg0 + stt0cnt;
        }
        if (stt1cnt > 0)
        {
            res += msg1 + stt1cnt;
        }
        if (stt2cnt > 0)
        {
            res += msg2 + stt2cnt;
        }

        return res;
    }

    // ファイル保存
    public static void save()
    {
        // ログデータを文字列形式でマージ（ファイル保存用）
        String anflgs = "";
        String achigs = "";
        String achis = "";

        // Every value after the first gets DELIM in front, with the first found by the accumulator
        // still being empty; 12 groups give 12 numbers with 11 delimiters, and achi is flattened
        // row by row into 120 values, which load reverses with i / ACHIGITEM and i % ACHIGITEM.
        for (int g = 0; g < ACHIGROP; g++)
        {
            anflgs += ((("".equals(anflgs)) ? ("" + anflg[g]) : (DELIM + anflg[g])));
            achigs += ((("".equals(achigs)) ? ("" + achig[g]) : (DELIM + achig[g])));

            for (int i = 0; i < ACHIGITEM; i++)
            {
                achis += ((("".equals(achis)) ? ("" + achi[g][i]) : (DELIM + achi[g][i])));
            }
        }

        // Cleared first so etc holds only the current omakeflg values and is not appended to the
        // previous save.
        etc = "";
        for (int i = 0; i < OMAKEITEM; i++)
        {
            etc += ((("".equals(etc)) ? ("" + omakeflg[i]) : (DELIM + omakeflg[i])));
        }

        // ログデータファイル保存
        try (FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE))
        {
            // save returns silently on IOException, so callers get no signal that the file was not
            // written.
            DataOutputStream dos = new DataOutputStream(fos);

            // ログデータ保存
            dos.writeInt(versionCode);
            // The field order is two ints and then five UTF strings, and load reads them in
            // exactly this order, so any change here must also be made there.
            dos.writeInt(befSel);
            dos.writeUTF(anflgs);
            dos.writeUTF(achigs);
            // writeUTF allows at most 65535 encoded bytes; this string is 120 digits plus 119
            // three-byte delimiters, which comes to 477 bytes.
            dos.writeUTF(achis);
            dos.writeUTF(uuid);
            dos.writeUTF(etc);

            // ストリームを閉じる
            dos.flush();
            dos.close();
            fos.close();
        }
        catch (IOException e)
        {
            // 何もしない
        }
    }

    /**
     * データ読み込み
     *
     */
    public static void load()
    {
        // A missing file counts as a first run; an IOException while reading leaves the fields
        // read so far in place and skips the rest.
        FileInputStream fis;
        try
        {
            // ログファイルオープン
            fis = context.openFileInput(FILENAME);
        }
        catch (FileNotFoundException e)
        {
            // ユーザーID発行
            uuid = UUID.randomUUID().toString();
            Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
            tracker.setScreenName("AchiLog");
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("AchiLog")
                    .setAction("NewUser")
                    .setLabel(uuid)
                    .build()
            );

            // ログファイルが無いので新規保存
            save();
            // Returns before parsing, so the arrays keep their initial zero values in memory and
            // in the file just written.
            return;
        }

        // The reads follow the write order in save: versionCode, befSel, then the five strings.
        try (DataInputStream dis = new DataInputStream(fis))
        {
            // 保存したバージョン
            versionCode = dis.readInt();
            // 前回選択値
            befSel = dis.readInt();

            String anflgs = dis.readUTF();
            String achigs = dis.readUTF();
            String achis = dis.readUTF();
            uuid = dis.readUTF();
            etc = dis.readUTF();

            // ログファイルクローズ
            dis.close();
            fis.close();

            // 文字列を変換して記録
            int i = 0;

            // i counts pieces in file order, so 12 stored values fill anflg[0] to anflg[11].
            for (String cnt : anflgs.split(DELIM)) {
                anflg[i] = Integer.parseInt(cnt);
                i++;
            }

            i = 0;
            for (String cnt : achigs.split(DELIM)) {
                achig[i] = Integer.parseInt(cnt);
                i++;
            }

            i = 0;
            for (String cnt : achis.split(DELIM)) {
                // Turns the flat index back into row and column, e.g. i = 23 gives achi[2][3].
                achi[i/ACHIGITEM][i%ACHIGITEM] =  Integer.parseInt(cnt);
                i++;
            }

            // Splitting an empty string yields one empty piece, which parseInt would reject, so an
            // empty etc is skipped.
            if (!"".equals(etc))
            {
                i = 0;
                for (String cnt : etc.split(DELIM)) {
                    omakeflg[i] = Integer.parseInt(cnt);
                    i++;
                }
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[0] == 0) && (achig[0] == 10))
            {
                // Runs only when group 1 is complete (count 10) and its event has not been sent;
                // the blocks for indexes 1 to 11 below follow the same pattern with actions
                // Achi02Clear to Achi12Clear.
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi01Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[0] = 1;
                // Saving here stores the sent flag at once, so a later load does not send the same
                // event; if several groups are complete, the file is written once per group.
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[1] == 0) && (achig[1] == 10))
            {
                // Same check and event for group 2.
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi02Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[1] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[2] == 0) && (achig[2] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi03Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[2] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[3] == 0) && (achig[3] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi04Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[3] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[4] == 0) && (achig[4] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi05Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[4] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[5] == 0) && (achig[5] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi06Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[5] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[6] == 0) && (achig[6] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi07Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[6] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[7] == 0) && (achig[7] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi08Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[7] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[8] == 0) && (achig[8] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi09Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[8] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[9] == 0) && (achig[9] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi10Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[9] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[10] == 0) && (achig[10] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi11Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[10] = 1;
                save();
            }

            // グループの実績を全て達成したら、GAで送信する
            if ((anflg[11] == 0) && (achig[11] == 10))
            {
                Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
                tracker.setScreenName("AchiLog");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AchiLog")
                        .setAction("Achi12Clear")
                        .setLabel(uuid)
                        .build()
                );
                // 送信したらフラグを立てる
                anflg[11] = 1;
                // Records group 12's sent flag, the last of the twelve checks.
                save();
            }
        }
        catch (IOException e)
        {
            // 何もしない
        }
    }
}
