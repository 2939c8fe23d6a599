package vallelin.sdk.model;

/**
 * Enum to represent the various SampleRates we support.
 */
public enum SampleRate {
    /** An 8 kHz sample rate. **/
    KHZ_8000(8000),

    /** A 16 kHz sample rate. **/
    KHZ_16000(16000);

    /**
     * Samples per second. KHZ_16000 holds 16000, which is 16 kHz.
     */
    public int value;

    SampleRate(int sampleRate){
        this.value = sampleRate;

    }

}
