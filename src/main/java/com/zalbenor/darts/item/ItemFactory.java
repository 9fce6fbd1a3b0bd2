/*
 * Builds complete GameSession objects for each game mode, in a local variant and a networked
 * variant that share one DataChannel. Every builder lays out the same scene (cabinet, room, board,
 * one light, viewer) and then creates a rule, two players and three darts per player, with each
 * dart registered on both the session and its owning player. It then resets turns, adds the
 * players to the rule, resets the round and stores the rule on the session. Local variants choose
 * each player's class from a PlayerType; networked variants always pair a local server player 1
 * with a remote server player 2, wrap players and darts in synced forms, and give the session a
 * GameRuleJudgeProxy around the rule. Only the score-rule builders set a starting score and the
 * double-in and double-out options.
 */
package com.zalbenor.darts.item;

import android.content.Context;

import com.zalbenor.darts.R;
import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.CountUpRule;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.engine.rule.ManualPlayer;
import com.zalbenor.darts.engine.rule.RoundsRule;
import com.zalbenor.darts.engine.rule.ScoreRule;
import com.zalbenor.darts.server.GameServer;
import com.zalbenor.darts.server.rule.ClientPlayer;
import com.zalbenor.darts.server.rule.GameRuleJudgeProxy;
import com.zalbenor.darts.server.rule.LocalServerPlayer;
import com.zalbenor.darts.server.rule.RemoteServerPlayer;
import com.zalbenor.darts.server.rule.SyncedDart;
import com.zalbenor.darts.server.rule.SyncedGamePlayer;
import com.zalbenor.darts.server.rule.SyncedPlayer;

public class ItemFactory {
    /**
     * The instance is created eagerly when the class loads, and because the constructor is private
     * it is the only one getInstance can return. The class holds no other fields, so every create
     * call depends only on its arguments.
     */
    private static ItemFactory mSingleton = new ItemFactory();

    public static ItemFactory getInstance() {
        return mSingleton;
    }

    private ItemFactory() {}

    /**
     * Builds a local ScoreRule game: totalScore becomes each player's starting score and
     * pointThreshold the rule's limit, while level goes both to the session and to any
     * ComputeGamePlayer chosen below.
     */
    public GameSession createGame(Context context, String name, int totalScore, int pointThreshold,
                                         ComputeGamePlayer.Level level,
                                         GamePlayer.PlayerType player1Type,
                                         GamePlayer.PlayerType player2Type,
                                         boolean doubleIn, boolean doubleOut) {

        // This is the number of darts per player: player 1 gets dart ids 0 to 2 and player 2 gets
        // ids 3 to 5, so the six ids never collide. Raising this value shifts player 2's ids by
        // the same amount.
        int totalDarts=3;
        GameSession session=new GameSession();

        // These scene constants are repeated unchanged in all eight builders of this class, so a
        // layout change must be made in each of them.
        session.setCabinet(new Cabinet(-2.3f,1.53f,1.5f,0.5f,0.35f,0.05f,-90f,0f));
        session.setRoom(new Position3D(5f,8f,2.7f));
        session.setBoard(new Dartboard(0f,1.73f,3.94f));
        // One light is added per session, using Dartboard's nested position type rather than
        // Position3D.
        session.addLight(new Dartboard.Position3(0f,2.2f,3.54f));
        session.setPlayer(new Player(0f,1.73f,1.0f,90));
        session.setLevel(level);

        // Double-in, double-out and the limit are all set before any player is added to the rule.
        ScoreRule ruleSet=new ScoreRule();
        ruleSet.setDoubleIn(doubleIn);
        ruleSet.setDoubleOut(doubleOut);
        ruleSet.setLimit(pointThreshold);
        ruleSet.setName(name);

        GamePlayer player1,player2;
        // PlayerType picks the class, while the player number is fixed by position. Any type not
        // listed falls to ManualPlayer, and a null type throws NullPointerException at the switch.
        switch (player1Type) {
            case SERVER_LOCAL_PLAYER:
                player1 = new LocalServerPlayer(1);
                break;
            case COMPUTE_PLAYER:
                player1=new ComputeGamePlayer(1,level);
                break;
            case SERVER_REMOTE_PLAYER:
                player1=new RemoteServerPlayer(1);
                break;
            case CLIENT_PLAYER:
                player1=new ClientPlayer(1);
                break;
            default:
                player1=new ManualPlayer(1);
                break;
        }
        // Default names are read from string resources through context, so context must not be
        // null.
        player1.setName(context.getString(R.string.default_player1));
        player1.setScore(totalScore);

        // Player 2 is chosen from the same table with id 2; a ComputeGamePlayer here gets the same
        // level as one in slot 1 would.
        switch (player2Type) {
            case SERVER_LOCAL_PLAYER:
                player2 = new LocalServerPlayer(2);
                break;
            case COMPUTE_PLAYER:
                player2=new ComputeGamePlayer(2,level);
                break;
            case SERVER_REMOTE_PLAYER:
                player2=new RemoteServerPlayer(2);
                break;
            case CLIENT_PLAYER:
                player2=new ClientPlayer(2);
                break;
            default:
                player2=new ManualPlayer(2);
                break;
        }
        player2.setName(context.getString(R.string.default_player2));
        player2.setScore(totalScore);


        for(int i=0;i<totalDarts;i++) {
            // The same Dart object is handed to both session.addDart and player.addDart. Darts are
            // created alternately, red for player 1 and blue for player 2.
            Dart dart1=new Dart(i,0f,1.63f,1.5f,0f,0f,Dart.DartType.RED);
            session.addDart(dart1);
            player1.addDart(dart1);

            Dart dart2=new Dart(i+totalDarts,0f,1.63f,1.5f,0f,0f,Dart.DartType.BLUE);
            session.addDart(dart2);
            player2.addDart(dart2);
        }


        // This is called after the darts are attached. Every builder keeps this order, then adds
        // both players to the rule before resetting the round.
        player1.resetTurn();
        player2.resetTurn();

        ruleSet.addPlayer(player1);
        ruleSet.addPlayer(player2);
        ruleSet.resetRound();

        session.setRuleSet(ruleSet);

        return session;

    }

    /**
     * Builds a networked ScoreRule game over channel. No PlayerType or level is taken: player 1 is
     * always a LocalServerPlayer and player 2 a RemoteServerPlayer, each wrapped in
     * SyncedGamePlayer.
     */
    public GameSession createServerGame(Context context,String name,int totalScore, int pointThreshold, GameServer.DataChannel channel,
                                        boolean doubleIn, boolean doubleOut) {

        int totalDarts=3;
        GameSession session=new GameSession();

        session.setCabinet(new Cabinet(-2.3f,1.53f,1.5f,0.5f,0.35f,0.05f,-90f,0f));
        session.setRoom(new Position3D(5f,8f,2.7f));
        session.setBoard(new Dartboard(0f,1.73f,3.94f));
        session.addLight(new Dartboard.Position3(0f,2.2f,3.54f));
        // The viewer is a SyncedPlayer tied to the same channel, built with the same numeric
        // arguments as the local Player.
        session.setPlayer(new SyncedPlayer(0f,1.73f,1.0f,90,channel));
        // The level is fixed to EASY even though this method creates no ComputeGamePlayer.
        session.setLevel(ComputeGamePlayer.Level.EASY);

        ScoreRule ruleSet=new ScoreRule();
        ruleSet.setDoubleIn(doubleIn);
        ruleSet.setDoubleOut(doubleOut);
        ruleSet.setLimit(pointThreshold);
        ruleSet.setName(name);

        // The proxy wraps ruleSet with the channel before any player is added. Players still go
        // into ruleSet directly, while resetRound and the session use the proxy.
        GameRule wrapRuleSet=new GameRuleJudgeProxy(ruleSet,channel);


        SyncedGamePlayer player1=new SyncedGamePlayer(new LocalServerPlayer(1),channel);
        player1.setName(context.getString(R.string.default_player1));
        player1.setScore(totalScore);

        SyncedGamePlayer player2=new SyncedGamePlayer(new RemoteServerPlayer(2),channel);
        player2.setName(context.getString(R.string.default_player2));
        player2.setScore(totalScore);


        for(int i=0;i<totalDarts;i++) {
            // Each SyncedDart wraps a Dart built with the same arguments and ids as in createGame.
            // The wrapper, not the inner Dart, is what the session and the player receive.
            SyncedDart dart1=new SyncedDart(new Dart(i,0f,1.63f,1.5f,0f,0f,Dart.DartType.RED),channel);
            session.addDart(dart1);
            player1.addDart(dart1);

            SyncedDart dart2=new SyncedDart(new Dart(i+totalDarts,0f,1.63f,1.5f,0f,0f,Dart.DartType.BLUE),channel);
            session.addDart(dart2);
            player2.addDart(dart2);
        }


        player1.resetTurn();
        player2.resetTurn();

        ruleSet.addPlayer(player1);
        ruleSet.addPlayer(player2);
        // The round reset goes through the proxy here, whereas the local builders call resetRound
        // on the rule itself.
        wrapRuleSet.resetRound();

        session.setRuleSet(wrapRuleSet);

        return session;

    }

    /**
     * Builds a local RoundsRule game the same way as createGame, except that setScore, setLimit
     * and the double options are never called, so no score or threshold arguments are taken.
     */
    public GameSession createRoundsGame(Context context, String name,
                                        ComputeGamePlayer.Level level,
                                        GamePlayer.PlayerType player1Type,
                                        GamePlayer.PlayerType player2Type) {

        int totalDarts=3;
        GameSession session=new GameSession();

        session.setCabinet(new Cabinet(-2.3f,1.53f,1.5f,0.5f,0.35f,0.05f,-90f,0f));
        session.setRoom(new Position3D(5f,8f,2.7f));
        session.setBoard(new Dartboard(0f,1.73f,3.94f));
        session.addLight(new Dartboard.Position3(0f,2.2f,3.54f));
        session.setPlayer(new Player(0f,1.73f,1.0f,90));
        session.setLevel(level);

        RoundsRule ruleSet=new RoundsRule();

        ruleSet.setName(name);

        GamePlayer player1,player2;
        switch (player1Type) {
            case SERVER_LOCAL_PLAYER:
                player1 = new LocalServerPlayer(1);
                break;
            case COMPUTE_PLAYER:
                player1=new ComputeGamePlayer(1,level);
                break;
            case SERVER_REMOTE_PLAYER:
                player1=new RemoteServerPlayer(1);
                break;
            case CLIENT_PLAYER:
                player1=new ClientPlayer(1);
                break;
            default:
                player1=new ManualPlayer(1);
                break;
        }
        // Only the name is set; this mode gives the players no starting score.
        player1.setName(context.getString(R.string.default_player1));

        switch (player2Type) {
            case SERVER_LOCAL_PLAYER:
                player2 = new LocalServerPlayer(2);
                break;
            case COMPUTE_PLAYER:
                player2=new ComputeGamePlayer(2,level);
                break;
            case SERVER_REMOTE_PLAYER:
                player2=new RemoteServerPlayer(2);
                break;
            case CLIENT_PLAYER:
                player2=new ClientPlayer(2);
                break;
            default:
                player2=new ManualPlayer(2);
                break;
        }
        player2.setName(context.getString(R.string.default_player2));


        for(int i=0;i<totalDarts;i++) {
            Dart dart1=new Dart(i,0f,1.63f,1.5f,0f,0f,Dart.DartType.RED);
            session.addDart(dart1);
            player1.addDart(dart1);

            Dart dart2=new Dart(i+totalDarts,0f,1.63f,1.5f,0f,0f,Dart.DartType.BLUE);
            session.addDart(dart2);
            player2.addDart(dart2);
        }


        player1.resetTurn();
        player2.resetTurn();

        ruleSet.addPlayer(player1);
        ruleSet.addPlayer(player2);
        ruleSet.resetRound();

        session.setRuleSet(ruleSet);

        return session;

    }

    /**
     * Networked counterpart of createRoundsGame. It uses the same local/remote pairing and synced
     * wrappers as createServerGame, with a RoundsRule.
     */
    public GameSession createRoundsServerGame(Context context, String name, GameServer.DataChannel channel) {

        int totalDarts=3;
        GameSession session=new GameSession();

        session.setCabinet(new Cabinet(-2.3f,1.53f,1.5f,0.5f,0.35f,0.05f,-90f,0f));
        session.setRoom(new Position3D(5f,8f,2.7f));
        session.setBoard(new Dartboard(0f,1.73f,3.94f));
        session.addLight(new Dartboard.Position3(0f,2.2f,3.54f));
        session.setPlayer(new SyncedPlayer(0f,1.73f,1.0f,90,channel));
        session.setLevel(ComputeGamePlayer.Level.EASY);

        RoundsRule ruleSet=new RoundsRule();
        ruleSet.setName(name);

        // Players are wrapped exactly as in createServerGame, but without a setScore call.
        SyncedGamePlayer player1=new SyncedGamePlayer(new LocalServerPlayer(1),channel);
        player1.setName(context.getString(R.string.default_player1));

        SyncedGamePlayer player2=new SyncedGamePlayer(new RemoteServerPlayer(2),channel);
        player2.setName(context.getString(R.string.default_player2));


        for(int i=0;i<totalDarts;i++) {
            SyncedDart dart1=new SyncedDart(new Dart(i,0f,1.63f,1.5f,0f,0f,Dart.DartType.RED),channel);
            session.addDart(dart1);
            player1.addDart(dart1);

            SyncedDart dart2=new SyncedDart(new Dart(i+totalDarts,0f,1.63f,1.5f,0f,0f,Dart.DartType.BLUE),channel);
            session.addDart(dart2);
            player2.addDart(dart2);
        }


        player1.resetTurn();
        player2.resetTurn();

        ruleSet.addPlayer(player1);
        ruleSet.addPlayer(player2);

        // Here the proxy is built after both players are in ruleSet, the reverse of the order in
        // createServerGame. In both cases the players are added to the inner rule, not the proxy.
        GameRule wrapRuleSet=new GameRuleJudgeProxy(ruleSet,channel);
        wrapRuleSet.resetRound();

        session.setRuleSet(wrapRuleSet);

        return session;

    }

    /**
     * Same construction as createRoundsGame, but with a CricketRule.
     */
    public GameSession createCricketGame(Context context, String name,
                                        ComputeGamePlayer.Level level,
                                        GamePlayer.PlayerType player1Type,
                                        GamePlayer.PlayerType player2Type) {

        int totalDarts=3;
        GameSession session=new GameSession();

        session.setCabinet(new Cabinet(-2.3f,1.53f,1.5f,0.5f,0.35f,0.05f,-90f,0f));
        session.setRoom(new Position3D(5f,8f,2.7f));
        session.setBoard(new Dartboard(0f,1.73f,3.94f));
        session.addLight(new Dartboard.Position3(0f,2.2f,3.54f));
        session.setPlayer(new Player(0f,1.73f,1.0f,90));
        session.setLevel(level);

        // Apart from this rule class, the body matches createRoundsGame step for step, including
        // the absence of any starting score.
        CricketRule ruleSet=new CricketRule();

        ruleSet.setName(name);

        GamePlayer player1,player2;
        switch (player1Type) {
            case SERVER_LOCAL_PLAYER:
                player1 = new LocalServerPlayer(1);
                break;
            case COMPUTE_PLAYER:
                player1=new ComputeGamePlayer(1,level);
                break;
            case SERVER_REMOTE_PLAYER:
                player1=new RemoteServerPlayer(1);
                break;
            case CLIENT_PLAYER:
                player1=new ClientPlayer(1);
                break;
            default:
                player1=new ManualPlayer(1);
                break;
        }
        player1.setName(context.getString(R.string.default_player1));

        switch (player2Type) {
            case SERVER_LOCAL_PLAYER:
                player2 = new LocalServerPlayer(2);
                break;
            case COMPUTE_PLAYER:
                player2=new ComputeGamePlayer(2,level);
                break;
            case SERVER_REMOTE_PLAYER:
                player2=new RemoteServerPlayer(2);
                break;
            case CLIENT_PLAYER:
                player2=new ClientPlayer(2);
                break;
            default:
                player2=new ManualPlayer(2);
                break;
        }
        player2.setName(context.getString(R.string.default_player2));


        for(int i=0;i<totalDarts;i++) {
            Dart dart1=new Dart(i,0f,1.63f,1.5f,0f,0f,Dart.DartType.RED);
            session.addDart(dart1);
            player1.addDart(dart1);

            Dart dart2=new Dart(i+totalDarts,0f,1.63f,1.5f,0f,0f,Dart.DartType.BLUE);
            session.addDart(dart2);
            player2.addDart(dart2);
        }


        player1.resetTurn();
        player2.resetTurn();

        ruleSet.addPlayer(player1);
        ruleSet.addPlayer(player2);
        ruleSet.resetRound();

        session.setRuleSet(ruleSet);

        return session;

    }

    /**
     * Networked CricketRule game, built the same way as createRoundsServerGame.
     */
    public GameSession createCricketServerGame(Context context, String name, GameServer.DataChannel channel) {

        int totalDarts=3;
        GameSession session=new GameSession();

        session.setCabinet(new Cabinet(-2.3f,1.53f,1.5f,0.5f,0.35f,0.05f,-90f,0f));
        session.setRoom(new Position3D(5f,8f,2.7f));
        session.setBoard(new Dartboard(0f,1.73f,3.94f));
        session.addLight(new Dartboard.Position3(0f,2.2f,3.54f));
        session.setPlayer(new SyncedPlayer(0f,1.73f,1.0f,90,channel));
        session.setLevel(ComputeGamePlayer.Level.EASY);

        // As in createRoundsServerGame, no starting score or limit is set for either synced
        // player.
        CricketRule ruleSet=new CricketRule();
        ruleSet.setName(name);

        SyncedGamePlayer player1=new SyncedGamePlayer(new LocalServerPlayer(1),channel);
        player1.setName(context.getString(R.string.default_player1));

        SyncedGamePlayer player2=new SyncedGamePlayer(new RemoteServerPlayer(2),channel);
        player2.setName(context.getString(R.string.default_player2));


        for(int i=0;i<totalDarts;i++) {
            SyncedDart dart1=new SyncedDart(new Dart(i,0f,1.63f,1.5f,0f,0f,Dart.DartType.RED),channel);
            session.addDart(dart1);
            player1.addDart(dart1);

            SyncedDart dart2=new SyncedDart(new Dart(i+totalDarts,0f,1.63f,1.5f,0f,0f,Dart.DartType.BLUE),channel);
            session.addDart(dart2);
            player2.addDart(dart2);
        }


        player1.resetTurn();
        player2.resetTurn();

        ruleSet.addPlayer(player1);
        ruleSet.addPlayer(player2);

        // The proxy is created after the players are added, then used for resetRound and stored on
        // the session.
        GameRule wrapRuleSet=new GameRuleJudgeProxy(ruleSet,channel);
        wrapRuleSet.resetRound();

        session.setRuleSet(wrapRuleSet);

        return session;

    }

    /**
     * Same construction as createRoundsGame, but with a CountUpRule.
     */
    public GameSession createCountUpGame(Context context, String name,
                                     ComputeGamePlayer.Level level,
                                     GamePlayer.PlayerType player1Type,
                                     GamePlayer.PlayerType player2Type) {

        int totalDarts=3;
        GameSession session=new GameSession();

        session.setCabinet(new Cabinet(-2.3f,1.53f,1.5f,0.5f,0.35f,0.05f,-90f,0f));
        session.setRoom(new Position3D(5f,8f,2.7f));
        session.setBoard(new Dartboard(0f,1.73f,3.94f));
        session.addLight(new Dartboard.Position3(0f,2.2f,3.54f));
        session.setPlayer(new Player(0f,1.73f,1.0f,90));
        session.setLevel(level);

        // Only the rule class differs from createRoundsGame; player scores are left unset here
        // too.
        CountUpRule ruleSet=new CountUpRule();

        ruleSet.setName(name);

        GamePlayer player1,player2;
        switch (player1Type) {
            case SERVER_LOCAL_PLAYER:
                player1 = new LocalServerPlayer(1);
                break;
            case COMPUTE_PLAYER:
                player1=new ComputeGamePlayer(1,level);
                break;
            case SERVER_REMOTE_PLAYER:
                player1=new RemoteServerPlayer(1);
                break;
            case CLIENT_PLAYER:
                player1=new ClientPlayer(1);
                break;
            default:
                player1=new ManualPlayer(1);
                break;
        }
        player1.setName(context.getString(R.string.default_player1));

        switch (player2Type) {
            case SERVER_LOCAL_PLAYER:
                player2 = new LocalServerPlayer(2);
                break;
            case COMPUTE_PLAYER:
                player2=new ComputeGamePlayer(2,level);
                break;
            case SERVER_REMOTE_PLAYER:
                player2=new RemoteServerPlayer(2);
                break;
            case CLIENT_PLAYER:
                player2=new ClientPlayer(2);
                break;
            default:
                player2=new ManualPlayer(2);
                break;
        }
        player2.setName(context.getString(R.string.default_player2));


        for(int i=0;i<totalDarts;i++) {
            Dart dart1=new Dart(i,0f,1.63f,1.5f,0f,0f,Dart.DartType.RED);
            session.addDart(dart1);
            player1.addDart(dart1);

            Dart dart2=new Dart(i+totalDarts,0f,1.63f,1.5f,0f,0f,Dart.DartType.BLUE);
            session.addDart(dart2);
            player2.addDart(dart2);
        }


        player1.resetTurn();
        player2.resetTurn();

        ruleSet.addPlayer(player1);
        ruleSet.addPlayer(player2);
        ruleSet.resetRound();

        session.setRuleSet(ruleSet);

        return session;

    }

    /**
     * Networked CountUpRule game, built the same way as createRoundsServerGame.
     */
    public GameSession createCountUpServerGame(Context context, String name, GameServer.DataChannel channel) {

        int totalDarts=3;
        GameSession session=new GameSession();

        session.setCabinet(new Cabinet(-2.3f,1.53f,1.5f,0.5f,0.35f,0.05f,-90f,0f));
        session.setRoom(new Position3D(5f,8f,2.7f));
        session.setBoard(new Dartboard(0f,1.73f,3.94f));
        session.addLight(new Dartboard.Position3(0f,2.2f,3.54f));
        session.setPlayer(new SyncedPlayer(0f,1.73f,1.0f,90,channel));
        session.setLevel(ComputeGamePlayer.Level.EASY);

        CountUpRule ruleSet=new CountUpRule();
        ruleSet.setName(name);

        SyncedGamePlayer player1=new SyncedGamePlayer(new LocalServerPlayer(1),channel);
        player1.setName(context.getString(R.string.default_player1));

        SyncedGamePlayer player2=new SyncedGamePlayer(new RemoteServerPlayer(2),channel);
        player2.setName(context.getString(R.string.default_player2));


        for(int i=0;i<totalDarts;i++) {
            SyncedDart dart1=new SyncedDart(new Dart(i,0f,1.63f,1.5f,0f,0f,Dart.DartType.RED),channel);
            session.addDart(dart1);
            player1.addDart(dart1);

            SyncedDart dart2=new SyncedDart(new Dart(i+totalDarts,0f,1.63f,1.5f,0f,0f,Dart.DartType.BLUE),channel);
            session.addDart(dart2);
            player2.addDart(dart2);
        }


        player1.resetTurn();
        player2.resetTurn();

        ruleSet.addPlayer(player1);
        ruleSet.addPlayer(player2);

        // Wrapping follows createRoundsServerGame: the players go into the inner CountUpRule, and
        // the proxy handles the round reset and becomes the session's rule.
        GameRule wrapRuleSet=new GameRuleJudgeProxy(ruleSet,channel);
        wrapRuleSet.resetRound();

        session.setRuleSet(wrapRuleSet);

        // The session stores the proxy, not the CountUpRule itself, so rule calls made through the
        // session pass through GameRuleJudgeProxy.
        return session;

    }

}
