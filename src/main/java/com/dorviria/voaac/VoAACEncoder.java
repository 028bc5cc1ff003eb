/*
 * Wraps a native encoder loaded from the VoAACEncoder library behind a per-instance lock. The
 * constructor loads the library at most once per process. configure sets up the native encoder,
 * encode passes an input byte buffer to it and returns the encoded bytes, and release shuts the
 * encoder down. Every Exception or Error thrown by the native calls is swallowed.
 */
package com.dorviria.voaac;

public class VoAACEncoder {
    private Object lock = new Object();
    /**
     * Stays false when loading throws, so the next construction tries to load the library again.
     */
    private static volatile boolean loaded = false;
    private volatile boolean closed = false;

    public VoAACEncoder() {
        loadLibrary();
    }

    private static void loadLibrary() {
        synchronized (VoAACEncoder.class) {
            if (!loaded) {
                try {
                    System.loadLibrary("VoAACEncoder");
                    loaded = true;
                } catch (Error e) {
                    loaded = false;
                }catch (Exception e){
                    loaded = false;
                }
            }
        }
    }

    public void configure(int sampleRate, int bitRate, short nChannels, short adtsUsed) {
        synchronized (lock) {
            try {
                Init(sampleRate, bitRate, nChannels, adtsUsed);
            } catch (Exception e){

            }catch (Error e){

            }
        }
    }

    public byte[] encode(byte[] inputBuffer) {
        synchronized (lock) {
            byte[] Enc = null;
            try {
                // Read under the same lock that release sets it under, so no encode reaches native
                // code after Uninit; encode returns null instead.
                if (closed) return null;
                Enc = Enc(inputBuffer);
            } catch (Exception e){

            }catch (Error e){

            }
            return Enc;
        }
    }

    public void release() {
        synchronized (lock) {
            try {
                closed = true;
                Uninit();
            } catch (Exception e){

            }catch (Error e){

            }
        }
    }

    private native int Init(int sampleRate, int bitRate, short nChannels, short adtsUsed);
    private native byte[] Enc(byte[] inputBuffer);
    private native int Uninit();
}
