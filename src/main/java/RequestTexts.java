/** Text of a trade request in the chat box. */
final class RequestTexts {
	static StringNode tradeRequestText = TextFactory.create(0, "wishes to trade with you.");
}
