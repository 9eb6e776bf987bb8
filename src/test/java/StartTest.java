import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void startShowsTheSoundQuestion() throws Exception {
        boot();
        waitScreen(3);
        waitFor("the sound question", new Check() { boolean ok() { return GameScreen.running && GameScreen.pressedKey == 24; } });
        assertEquals("Enable sound?", GameScreen.getText(24));
    }
}
