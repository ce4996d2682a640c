package ads.rewarded;

/**
 * The reward of a rewarded ad; a default reward has no label and amount 0.
 */
public class RewardData {
    public String label;
    public int amount;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
