/*
 * Persists and chooses between two resolution slots, index 0 for 1280- or 720-wide video and index
 * 1 for 480- or 640-wide, using a file of two big-endian 4-byte status words. Construction creates
 * the file with both words zero if it is absent, then loadConfig turns each word into a
 * ResolutionEntry while addEntry tracks whether any slot lacks or has hardware support.
 * selectResolution writes a new status for one slot from a probed video, and that status only
 * reaches the entries after a later loadConfig. computeIndex and getCachedIndex pick a slot from
 * the loaded entries.
 */
package com.talvetra.moment.mediautils;

import android.text.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/*
 *   Keeps one 4-byte status per resolution index in Resolution.txt.
 *
 *   status  0：not supported otherwise :hardware supported
 */
public class ResolutionSelector
{
    /**
     * Set by loadConfig to the first preferred slot, or by selectResolution or computeIndex; -1
     * until one of them sets it.
     */
    private int selectedIndex = -1;
    private int cachedIndex = -1;
    private boolean firstPending = true;
    /**
     * cacheable turns false once any entry lacks hardware support; noHardware stays true until
     * some entry has it.
     */
    private boolean cacheable = true;
    private boolean noHardware = true;
    private boolean loaded = false;

    private List<ResolutionEntry> entries = new ArrayList<ResolutionEntry>();

    private String dirPath;
    private static final String FILE_NAME = "Resolution.txt";
    private String configPath;

    private VideoDataRetrieverBySoft retriever = null;

    public ResolutionSelector(String path)
    {
        dirPath = path;
        // Plain concatenation, so dirPath must end with a separator for this to match the
        // File(dirPath, FILE_NAME) that ensureConfigFile creates.
        configPath = dirPath + FILE_NAME;

        // loaded is always false here, so the file is read on every construction.
        if (!loaded)
            loadConfig();
    }

    public class ResolutionEntry
    {
        public int resolution = 0;
        public boolean hardwareSupported = false;
        public boolean preferred = false;

        public ResolutionEntry(int reso)
        {
            resolution = reso;
        }
    }

    public void addEntry(ResolutionEntry describer)
    {
        if (!describer.hardwareSupported)
        {
            cacheable = false;
        }

        if (describer.hardwareSupported)
        {
            noHardware = false;
        }

        entries.add(describer);
    }

    // status 0: not supported, odd: hardware supported and preferred, other: hardware supported
    public void loadConfig()
    {
        ensureConfigFile();

        RandomAccessFile rf = null;
        try
        {
            rf = new RandomAccessFile(configPath, "r");

            for (int i = 0; i < 2; ++i)
            {
                ResolutionEntry describer = new ResolutionEntry(i);
                // Each slot's status sits at byte offset i * 4 and is read big-endian by readInt.
                rf.seek(i * 4);

                int config = rf.readInt();
                if (config == 0)
                {
                    describer.hardwareSupported = false;
                    addEntry(describer);
                }
                else if ((config & 1) == 1)
                {
                    describer.hardwareSupported = true;
                    describer.preferred = true;
                    addEntry(describer);

                    // Only the first preferred slot sets selectedIndex: statuses 5 and 5 select
                    // index 0.
                    if (firstPending)
                    {
                        selectedIndex = i;
                        firstPending = false;
                    }
                }
                else
                {
                    describer.preferred = false;
                    describer.hardwareSupported = true;
                    addEntry(describer);
                }
            }

            // Skipped when readInt throws EOFException on a short file; the exception is caught
            // and entries keep the slots added before it.
            loaded = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (rf != null)
            {
                try
                {
                    rf.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getCachedIndex()
    {
        // When any slot lacks hardware support nothing is computed and -1 is returned, unless
        // computeIndex already stored a value.
        if (cachedIndex == -1 && cacheable)
        {
            cachedIndex = computeIndex();
        }

        return cachedIndex;
    }

    // writes 5 for 640/480 or at least 15 fps, otherwise 4, at the index of the video's resolution
    public void selectResolution(String filepath)
    {
        if (retriever == null)
            retriever = new VideoDataRetrieverBySoft();

        retriever.init(filepath);
        int w = retriever.getWidth();
        // This second value is the frame rate, used only to pick the status below.
        int h = retriever.getFrameRate();

        // Widths other than the four listed leave selectedIndex unchanged; if it is still -1, seek
        // gets -4 and throws, and the exception is caught before anything is written.
        switch (w)
        {
            case 1280:
            case 720:
                selectedIndex = 0;
                break;
            case 480:
            case 640:
                selectedIndex = 1;

        }

        // 4 marks the slot as hardware-supported and 5 also marks it preferred: width 1280 at 10
        // fps writes 4 at offset 0.
        int config = h < 15 ? 4 : 5;
        if (selectedIndex == 1)
        {
            config = 5;
        }

        try
        {
            RandomAccessFile rf = new RandomAccessFile(configPath, "rw");
            rf.seek(selectedIndex * 4);
            rf.writeInt(config);
            rf.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // picks the first preferred entry, or the one before it when that one lacks hardware support
    public int computeIndex()
    {
        // With no supported slot, index 0 is returned without being cached.
        if (noHardware)
        {
            selectedIndex = 0;
            return selectedIndex;
        }

        for (int i = 0; i < entries.size(); ++i)
        {
            if (entries.get(i).preferred)
            {
                // Example: statuses 0 then 5 load as unsupported and preferred, so index 0 is
                // returned and not cached.
                if (i > 0 && !entries.get(i - 1).hardwareSupported)
                {
                    selectedIndex = i - 1;
                    return selectedIndex;
                }

                selectedIndex = i;
                cachedIndex = i;
                return selectedIndex;
            }
            else if (entries.get(i).hardwareSupported && i < 1 && i + 1 < entries.size() && !entries.get(i + 1).hardwareSupported)
            {
                // Example: statuses 4 then 0 leave slot 0 supported but not preferred and slot 1
                // unsupported, so index 1 is returned.
                selectedIndex = i + 1;
                return selectedIndex;
            }
        }

        // Reached when no entry decided inside the loop: the last index is chosen and cached.
        selectedIndex = entries.size() - 1;
        cachedIndex = selectedIndex;
        return selectedIndex;
    }

    private boolean fileExists(String filePath)
    {
        // Null or empty paths count as absent.
        if (TextUtils.isEmpty(filePath))
            return false;

        File mFile = new File(filePath);

        return mFile.exists();
    }

    private void ensureConfigFile()
    {
        try
        {
            File newPath = new File(dirPath);
            if (!newPath.exists() || !newPath.isDirectory())
                newPath.mkdirs();

            File newFile = new File(dirPath, FILE_NAME);

            // createNewFile is true only when the file did not exist, so existing statuses are
            // never overwritten here.
            boolean ret = newFile.createNewFile();

            if (ret)
            {
                RandomAccessFile rf = new RandomAccessFile(configPath, "rw");
                for (int i = 0; i < 2; ++i)
                {
                    // Two zero words mark both slots as not supported, which after loading leaves
                    // cacheable false and noHardware true.
                    rf.writeInt(0);
                }

                rf.close();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
