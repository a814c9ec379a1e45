// Part of the stub server (see StubServer): the official practise books and papers (seeded), the
// books of each class, the books' cover and back pictures and their answer-card pictures.
package com.fensanix.stub;

import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class BookCalls {
	static OfficialPractiseBook find(Store store, long bookId) {
		for (OfficialPractiseBook b : store.books)
			if (b.bookId == bookId)
				return b;
		throw new Refused(1, "书籍不存在");
	}

	private static Result list(List<OfficialPractiseBook> books) {
		OfficialPractiseBookListResult r = new OfficialPractiseBookListResult();
		r.OfficialPractiseBookList = new OfficialPractiseBook[books.size()];
		for (int i = 0; i < books.size(); i++)
			r.OfficialPractiseBookList[i] = Store.copy(books.get(i), OfficialPractiseBook.class);
		return r;
	}

	/** The class of the call's classId, when the user is a member of it (an admin, with admin set). */
	private static ClassCalls.SchoolClass member(Call c, Account user, boolean admin) {
		ClassCalls.SchoolClass k = ClassCalls.find(c.store, c.lng("classId"));
		ClassCalls.Member m = k.member(user.AutoId);
		if (m == null)
			throw new Refused(1, "您不是该班级成员");
		if (admin && m.classPrivilege != 1)
			throw new Refused(1, "您无权执行此操作");
		return k;
	}

	/**
	 * Class 0 is the user's own scope: an editor's books are all the books, anyone else's are the
	 * books of his classes. For another class: the books it does not have yet.
	 */
	public Result RetrieveOPBookInCollectionList(Call c) {
		Account user = c.user();
		ClassCalls.SchoolClass k = c.lng("classId") == 0 ? null : member(c, user, false);
		List<OfficialPractiseBook> found = new ArrayList<OfficialPractiseBook>();
		for (OfficialPractiseBook b : c.store.books)
			if (k != null ? !k.BookIds.contains(b.bookId) : user.Role == 2 || inClassOf(c.store, user, b))
				found.add(b);
		return list(found);
	}

	private static boolean inClassOf(Store store, Account user, OfficialPractiseBook b) {
		for (ClassCalls.SchoolClass k : store.classes)
			if (k.member(user.AutoId) != null && k.BookIds.contains(b.bookId))
				return true;
		return false;
	}

	/** The class's books, in the order they were added. */
	public Result RetrieveCurrentClassOfficialPractiseBooks(Call c) {
		List<OfficialPractiseBook> found = new ArrayList<OfficialPractiseBook>();
		for (long id : member(c, c.user(), false).BookIds)
			found.add(find(c.store, id));
		return list(found);
	}

	public Result AddToClassOfficialPractiseBook(Call c) {
		ClassCalls.SchoolClass k = member(c, c.user(), true);
		for (long id : c.<long[]>get("bookIds", long[].class)) {
			find(c.store, id);
			if (!k.BookIds.contains(id))
				k.BookIds.add(id);
		}
		return new Result();
	}

	public Result DeleteClassOfficialPractiseBook(Call c) {
		ClassCalls.SchoolClass k = member(c, c.user(), true);
		for (long id : c.<long[]>get("bookIds", long[].class))
			k.BookIds.remove(id);
		return new Result();
	}

	/** A cover is a block in the book's own colour with a white title band; its back is paler. */
	public byte[] RetrievePublisherCoverOrBackPic(Call c) {
		long picId = c.lng("picId");
		for (OfficialPractiseBook b : c.store.books)
			if (picId != 0 && (b.CoverPicId == picId || b.BackPicId == picId)) {
				BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.getHSBColor((b.bookId * 0.17f) % 1, b.CoverPicId == picId ? 0.7f : 0.3f, 0.8f));
				g.fillRect(0, 0, 120, 160);
				if (b.CoverPicId == picId) {
					g.setColor(Color.WHITE);
					g.fillRect(12, 30, 96, 28);
				}
				g.dispose();
				return Store.png(img);
			}
		throw new Refused(1, "图片不存在");
	}

	/**
	 * The book's answer card as a picture file: a frame, six boxes for the book number and one row
	 * of cells a line, with a cell for each question-number column of the book's row layout.
	 */
	public Result RetrieveQuesCardPic(Call c) {
		c.user();
		OfficialPractiseBook b = find(c.store, c.lng("bookId"));
		int columns = 1 + (b.QNumMaxList == null ? 4 : b.QNumMaxList.length);
		BufferedImage img = new BufferedImage(600, 848, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 600, 848);
		g.setColor(Color.BLACK);
		g.drawRect(20, 20, 560, 808);
		for (int i = 0; i < 6; i++)
			g.drawRect(40 + i * 40, 40, 32, 40);
		for (int row = 0; row < 25; row++)
			for (int col = 0; col < columns; col++)
				g.drawRect(40 + col * 520 / columns, 110 + row * 28, 520 / columns, 28);
		g.dispose();
		String name = "card" + b.BookNo + ".png";
		c.store.files.put(name, Store.png(img));
		Result r = new Result();
		r.Message = "files/" + name;
		return r;
	}
}
