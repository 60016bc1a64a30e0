package com.syvetix.android.qnote.util;

import java.util.Stack;

/**
 * Last-in-first-out store of note id strings.
 */
public class NoteStack {	

	private Stack stack = new Stack();
	
	public NoteStack() {
	}

	/**
	 * Push a new noteId to the stack.
	 * 
	 * @param noteId
	 */
	public void push(String noteId) {
		stack.push(noteId);
	}
	
	/**
	 * Check if stack has notes.
	 * 
	 * @return boolean true if the stack has notes, false otherwise
	 */
	public boolean hasNotes(){
		if (stack.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Pop the top noteId from the stack
	 * 
	 * @return top NoteId, or null if stack is empty.
	 */
	public String pop(){
		// Returns null on an empty stack instead of letting Stack throw EmptyStackException.
		if (stack.isEmpty()) {
			return null;
		} else {
			return (String) stack.pop();
		}
	}
	
	public void clear(){
		stack.clear();
	}
	
	/**
	 * @return String NoteStack length
	 */
	@Override
	public String toString(){
		return "NoteStack length:" + stack.size();
	}
	
	/**
	 * @return String[] NoteStack content
	 */
	public String[] toNoteIdArray(){
		// Index 0 of a Stack is its bottom, so the array runs from the first push to the last, the
		// reverse of pop order.
		String[] noteStack = new String[stack.size()];
		for (int i =0; i < noteStack.length ; i++) {
			noteStack[i] = (String) stack.get(i);
			DebugLog.debug("NoteStack", "getNoteStackArray: noteId:" + noteStack[i]);
		}
		return noteStack;
	}

}
