/**
 * The game's lines. A line holds at most ten full-width characters. In the prologue each storyA
 * (the young player, on the left) has one group more than its storyB (that story's opponent); in
 * the chapter ending the ALT groups (the opponent) and the DIALOG groups (the player) are as many.
 */
public interface DialogText {
   String[] introLines = new String[]{"棋盘上风云再起，", "一枚棋子从天而降，", "落在了小镇之中。"};
   String[] storyText = new String[]{"它化作一名少年，", "要凭残局会一会", "天下的棋手。"};

   String[][] storyA0 = new String[][]{{"老伯，听说您棋艺", "高超，可否赐教？"}, {"好！请出题吧。"}, {"一言为定！"}};
   String[][] storyB0 = new String[][]{{"哈哈，年轻人好胆量。", "我这里有几盘残局，", "你若能破解三盘，", "我便服你。"}, {"先从简单的来，", "小心别轻敌。"}};
   String[][] storyA1 = new String[][]{{"掌柜的，老伯说您", "的棋更胜一筹。"}, {"晚辈正是来讨教的。"}, {"请掌柜出题！"}};
   String[][] storyB1 = new String[][]{{"那老头又给我找", "对手来了？"}, {"好，我这几盘残局，", "可没那么好破。", "破了三盘再说。"}};
   String[][] storyA2 = new String[][]{{"前辈，晚辈一路", "破局至此，", "特来请教。"}, {"晚辈愿意一试。"}, {"请前辈赐题！"}};
   String[][] storyB2 = new String[][]{{"山中许久无人来了。", "你可知我这里的", "残局最难？"}, {"好志气。破我三局，", "你便可下山了。"}};

   String[][] STORY0_DIALOG = new String[][]{{"多谢老伯指点，", "晚辈受益良多，", "感激不尽。"}, {"我这就去茶馆，", "会一会掌柜！"}};
   String[][] STORY0_ALT_DIALOG = new String[][]{{"了不起！三盘残局", "都被你破解了。"}, {"镇上茶馆的掌柜，", "棋艺更胜于我。"}};
   String[][] STORY1_DIALOG = new String[][]{{"承让了，掌柜。"}, {"山中棋仙？", "我这就上山去！"}};
   String[][] STORY1_ALT_DIALOG = new String[][]{{"好小子，", "真有两下子！"}, {"山里住着一位棋仙，", "你敢去吗？"}};
   String[][] STORY2_DIALOG = new String[][]{{"多谢前辈成全。"}, {"晚辈还会再来的！"}};
   String[][] STORY2_ALT_DIALOG = new String[][]{{"三局皆破，", "后生可畏啊。"}, {"棋无止境，", "你去吧。"}};

   String[] ENDING_TEXT = new String[]{"本章残局已全部", "被你破解，", "下一局再会！"};

   // Lines said during play: up to 2, 4 and 2 lines, for stories 0, 1 and 2.
   String[][] dialogLinesTwo = new String[][]{{"这步棋走得不错。"}, {"嗯……", "让我想想。"}, {"年轻人，", "别太心急。"}};
   String[][] dialogLinesFour = new String[][]{{"客官这步棋，", "倒有几分意思。"}, {"茶要慢慢品，", "棋要慢慢下。"}, {"你可知道，", "这盘残局", "难倒过多少人？"}};
   String[][] dialogLinesTwoAlt = new String[][]{{"棋如人生，", "一步不可错。"}, {"善弈者谋势，", "不善弈者谋子。"}, {"有点意思。"}};

   // One row a story, up to 4 lines.
   String[][] winLines = new String[][]{{"好棋！", "老伯我输得", "心服口服。"}, {"佩服佩服，", "这盏茶我请了！"}, {"后生可畏，", "后生可畏啊！"}};
   String[][] loseLines = new String[][]{{"哈哈，", "再想想吧，", "别灰心。"}, {"客官，", "喝口茶再来。"}, {"心浮气躁，", "难成大器。", "再来一局吧。"}};
}
