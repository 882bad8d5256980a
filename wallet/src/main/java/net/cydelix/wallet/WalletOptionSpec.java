/*
 * Holds one compile's choices (files, processor, output kind, output name, no-align) and turns
 * them into a COINS command line with getCoinsArgs.
 */
package net.cydelix.wallet;

import java.util.ArrayList;

public class WalletOptionSpec {
    /**
     * Defaults to a linked binary. A value matching no constant adds no output option in
     * getCoinsArgs.
     */
    private int outputType = outputTypeBin;

    public static final int outputTypeAsm = 1;

    public static final int outputTypeLIR = 2;

    public static final int outputTypeHIR = 3;

    public static final int outputTypeSnapShot = 4;

    public static final int outputTypeBin = 6;

    private String[] filename;

    private String outFileName;

    private String processor;

    private boolean checkNoAlign;

    public String[] getFileName() {
        return filename;
    }

    public void setFileName(String[] filename) {
        this.filename = filename;
    }

    public String getProcessor() {
        return processor;
    }

    public void setProcessor(String arg) {
        this.processor = arg;
    }

    /**
     * Replaces the text after the last dot, or appends when there is none or the dot is first:
     * "prog.c" with "bin" gives "prog.bin", and ".rc" gives ".rc.bin".
     */
    public void setOutputFileName(String filename, String ext) {
        int idx = filename.lastIndexOf('.');
        if (idx > 0) {
            this.outFileName = filename.substring(0, idx) + "." + ext;
        } else {
            this.outFileName = filename + "." + ext;
        }
    }

    public String getOutputFileName() {
        return this.outFileName;
    }

    public void setOutputType(int value) {
        this.outputType = value;
    }

    public int getOutputType() {
        return this.outputType;
    }

    public void setCheckNoAlign(boolean flag) {
        this.checkNoAlign = flag;
    }

    public boolean isCheckNoAlign() {
        return this.checkNoAlign;
    }

    /**
     * Order: -b and processor, output options, no-align, then files; no files gives an empty
     * array. E.g. simpleprocessor32, binary to prog.bin, file prog.c gives -b simpleprocessor32 -o
     * prog.bin prog.c.
     */
    public String[] getCoinsArgs() {
        ArrayList args = new ArrayList();

        if (filename == null || filename.length == 0) {
            return new String[0];
        }

        args.add("-b");
        args.add(processor);

        switch (outputType) {
            case outputTypeAsm:
                args.add("-S");
                break;
            case outputTypeLIR:
                args.add("-coins:suffixoption=out-newlir");
                args.add("-S");
                break;
            case outputTypeHIR:
                args.add("-coins:dumphir=t1");
                args.add("-S");
                break;
            case outputTypeSnapShot:
                args.add("-coins:snapshot");
                args.add("-S");
                break;
            case outputTypeBin:
                args.add("-o");
                args.add(getOutputFileName());
                break;
        }

        if (checkNoAlign) {
            args.add("-coins:no-align");
        }

        for (int i = 0; i < filename.length; i++) {
            args.add(filename[i]);
        }

        return (String[]) args.toArray(new String[args.size()]);
    }
}
