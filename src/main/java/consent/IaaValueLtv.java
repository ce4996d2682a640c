/*
 * Serializable holder of six boolean flags, top10 through top60, each true by default, with a
 * getter and a setter per flag and a toString that lists all six.
 */
package consent;

import java.io.Serializable;

/**
 * The fields are public, so callers can also change them directly without going through the
 * setters.
 */
public class IaaValueLtv implements Serializable {
    public boolean top10 = true;
    public boolean top20 = true;
    public boolean top30 = true;
    public boolean top40 = true;
    public boolean top50 = true;
    public boolean top60 = true;

    public void setTop10(boolean top10) {
        this.top10 = top10;
    }
    public boolean getTop10() {
        return top10;
    }

    public void setTop20(boolean top20) {
        this.top20 = top20;
    }
    public boolean getTop20() {
        return top20;
    }

    public void setTop30(boolean top30) {
        this.top30 = top30;
    }
    public boolean getTop30() {
        return top30;
    }

    public void setTop40(boolean top40) {
        this.top40 = top40;
    }
    public boolean getTop40() {
        return top40;
    }

    public void setTop50(boolean top50) {
        this.top50 = top50;
    }
    public boolean getTop50() {
        return top50;
    }

    public void setTop60(boolean top60) {
        this.top60 = top60;
    }
    public boolean getTop60() {
        return top60;
    }

    /**
     * With the defaults this yields IaaValueLtv{top10=true, top20=true, top30=true, top40=true,
     * top50=true, top60=true}.
     */
    @Override
    public String toString() {
        return "IaaValueLtv{" +
                "top10=" + top10 +
                ", top20=" + top20 +
                ", top30=" + top30 +
                ", top40=" + top40 +
                ", top50=" + top50 +
                ", top60=" + top60 +
                '}';
    }
}
