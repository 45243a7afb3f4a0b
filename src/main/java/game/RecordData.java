package game;

public final class RecordData {
   Point owner;
    int score;
    int lives;
}
