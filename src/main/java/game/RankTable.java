/*
 * Keeps one score for each of six racers and ranks them; pickTarget refills the scores from
 * RaceScene.actors offsets, so later countHigher calls rank by those.
 */
package game;

public final class RankTable
{
    int[] scores = new int[6];

    public RankTable()
    {
        for (int index = 0; index < 6; index++)
            this.scores[index] = (index * 100);
    }

    /**
     * Counts racers strictly higher, so ties share the better place and 0 means nobody is higher.
     */
    public final int countHigher(int player)
    {
        int count = 0;
        for (int i = 0; i < 6; i++) {
            if (i == player)
                continue;
            if (this.scores[i] > this.scores[player])
                count++;
        }
        return count;
    }

    public final int pickTarget(int player)
    {
        int best = -1;
        int bestGap = 50000;

        for (int i = 0; i < 6; i++) {
            this.scores[i] = RaceScene.actors[i].offset;
        }

        for (int i = 0; i < 6; i++) {
            if (i == player) continue;
            if (this.scores[i] > this.scores[player]
                && this.scores[i] - this.scores[player] < bestGap) {
                bestGap = this.scores[i] - this.scores[player];
                best = i;
            }
        }

        // With nobody higher, a random racer is drawn, never the caller or racer 0.
        if (best == -1) {
            while (true) {
                best = Math.abs(RaceScene.rnd.nextInt() % 6);
                if (best != player && best != 0)
                    break;
            }
        }
        return best;
    }
}
