/*
 * Request factory narrowed to trivia request, contract and player types, plus topic listing.
 */
package base.game.trivia;

import base.game.IRequestFactory;

import java.util.List;

public interface ITriviaRequestFactory extends IRequestFactory <TrRequest, TrContract, TrPlayer > {

  /**
   * Topics this factory can offer for trivia contracts.
   */
  List<Topic> getTopicList();

}
